package lorvabex.common.topscheme

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.iw.enrichwisewealth.R
import com.iw.enrichwisewealth.databinding.ActivityTopSchemeBinding
import lorvabex.common.topscheme.adapter.ReturnYearTopSchemeAdapter
import lorvabex.common.topscheme.adapter.TopSchemeAdapter
import lorvabex.common.topscheme.callback.OnBottomFilterClickListener
import lorvabex.common.topscheme.callback.OnReturnClickListener
import lorvabex.utils.AppSession
import lorvabex.utils.UtilityKotlin

/**
 * Lists top schemes page by page, filtered by fund, category and return period.
 */
class TopSchemeActivity : AppCompatActivity(), OnBottomFilterClickListener, OnReturnClickListener,
    TopSchemeAdapter.OnTopSchemeClickListener {

    private lateinit var binding: ActivityTopSchemeBinding
    private var mBundle: Bundle? = null
    private var hasNse = false
    private var hasBse = false
    private var hasMfu = false

    private lateinit var mTopSchemeFilter: TopSchemeFilter
    private lateinit var mReturnAdapter: ReturnYearTopSchemeAdapter
    private val mYearReturnList = ArrayList<FactSheetYearReturn>()
    /**
     * Return period used for the first request and every later one until the user picks another.
     */
    private var mSelectedReturn = "1Year"
    private var mObjId = ""
    private var mToolBarTitile = ""
    private var mFundId = ""
    private var mObjectiveName = ""
    private var mSearchTopScheme = ""
    private var mFundName = ""
    private var pastVisiblesItems = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var loading = false
    /**
     * Page numbers start at 1. The scroll listener advances this, and clearing a filter resets it.
     */
    private var mCurrentPageNo = 1

    private fun clearFundFilter(vw: View) {

        mFundId = ""
        mFundName = ""
        binding.layoutTopScheme.layoutTopSelectedFilter.fundChip.text = ""

        mTopSchemeFilter.setMFundId("")
        mTopSchemeFilter.setMFundNameSelected("")

        // If the category chip is still showing, only the fund chip and its label go. Otherwise no
        // filter is left and the whole selected-filter bar is hidden.
        if (binding.layoutTopScheme.layoutTopSelectedFilter.categoryChip.visibility == View.VISIBLE) {
            binding.layoutTopScheme.layoutTopSelectedFilter.fundChip.visibility =
                View.GONE
            binding.layoutTopScheme.layoutTopSelectedFilter.tvFundTypeLabel.visibility =
                View.GONE
            UtilityKotlin.onSnackSuccess(
                binding.layoutTopScheme.rvReturnFilter,
                "You have cleared fund filter",
                this
            )
        } else {
            binding.layoutTopScheme.clTopViewTopScheme.visibility = View.GONE
            UtilityKotlin.onSnackSuccess(
                binding.layoutTopScheme.rvReturnFilter,
                "You have cleared fund filter",
                this
            )
        }

        // Back to page 1 so the scroll check, which compares the page number with the loaded item
        // count, matches the fresh result list.
        mCurrentPageNo = 1
        binding.filterTopScheme.show()
        callTopSchemeApi(mSearchTopScheme, mCurrentPageNo, mSelectedReturn)
    }

    private fun clearCategoryFilter(vw: View) {

        mObjId = ""
        mObjectiveName = ""
        binding.layoutTopScheme.layoutTopSelectedFilter.categoryChip.text = ""

        mTopSchemeFilter.setMObjectiveId("")
        mTopSchemeFilter.setMObjectiveNameSelected("")

        // Mirrors clearFundFilter: hide only the category chip while the fund chip remains, or
        // else the whole selected-filter bar.
        if (binding.layoutTopScheme.layoutTopSelectedFilter.fundChip.visibility == View.VISIBLE) {
            binding.layoutTopScheme.layoutTopSelectedFilter.categoryChip.visibility =
                View.GONE
            binding.layoutTopScheme.layoutTopSelectedFilter.tvCatTypeLabel.visibility =
                View.GONE
            UtilityKotlin.onSnackSuccess(
                binding.layoutTopScheme.rvReturnFilter,
                "You have cleared category filter",
                this
            )
        } else {
            binding.layoutTopScheme.clTopViewTopScheme.visibility = View.GONE
            UtilityKotlin.onSnackSuccess(
                binding.layoutTopScheme.rvReturnFilter,
                "You have cleared category filter",
                this
            )
        }

        // Page resets to 1 so paging restarts on the new result list.
        mCurrentPageNo = 1
        callTopSchemeApi(mSearchTopScheme, 1, mSelectedReturn)
    }

    private fun clearAllFilters(vw: View) {

        mFundId = ""
        binding.layoutTopScheme.layoutTopSelectedFilter.fundChip.text = ""
        binding.layoutTopScheme.layoutTopSelectedFilter.fundChip.visibility =
            View.GONE
        mFundName = ""
        mObjectiveName = ""
        mObjId = ""
        binding.layoutTopScheme.layoutTopSelectedFilter.categoryChip.text = ""

        mTopSchemeFilter.setMFundId("")
        mTopSchemeFilter.setMFundNameSelected("")
        mTopSchemeFilter.setMObjectiveId("")
        mTopSchemeFilter.setMObjectiveNameSelected("")

        binding.layoutTopScheme.layoutTopSelectedFilter.categoryChip.visibility =
            View.GONE
        binding.layoutTopScheme.clTopViewTopScheme.visibility = View.GONE

        UtilityKotlin.onSnackSuccess(
            binding.layoutTopScheme.rvReturnFilter,
            "You have cleared all filters",
            this
        )

        // Page resets to 1 so paging restarts on the unfiltered list.
        mCurrentPageNo = 1
        callTopSchemeApi(mSearchTopScheme, 1, mSelectedReturn)
    }

    override fun onBackPressed() {
        finish()
    }

    lateinit var mSession: AppSession
    private fun initializer() {
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()
        mTopSchemeFilter = TopSchemeFilter(this)
        mReturnAdapter = ReturnYearTopSchemeAdapter(this, mYearReturnList, this)

        // Exchange codes "1", "2" and "3" select NSE, BSE and MFU. Any other value leaves all
        // three flags false.
        if (mSession.getExchangeNseBseMfu().equals("1")) {
            hasNse = true
            hasBse = false
            hasMfu = false
        } else if (mSession.getExchangeNseBseMfu().equals("2")) {
            hasNse = false
            hasBse = true
            hasMfu = false
        } else if (mSession.getExchangeNseBseMfu().equals("3")) {
            hasNse = false
            hasBse = false
            hasMfu = true
        }

        // The literal text "null" counts as no title and falls back to the default top-scheme
        // title.
        if (!TextUtils.isEmpty(mToolBarTitile) && mToolBarTitile != "null") {
            binding.tvToolbarTopScheme.text = mToolBarTitile
        } else {
            binding.tvToolbarTopScheme.text = getString(R.string.txt_top_scheme)
        }
    }

    private fun setRecyclerViewScrollListener(layoutManager: LinearLayoutManager) {
        binding.layoutTopScheme.rvTopScheme.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                if (dy > 0) // check for scroll down
                {
                    // Only downward scrolls are checked, so scrolling up never triggers a page
                    // load.
                    visibleItemCount = layoutManager.childCount
                    totalItemCount = layoutManager.itemCount
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()

                    if (!loading) {
                        // Worked example with 20-item pages: after 40 items on page 2, 40 / 20 = 2
                        // matches and page 3 is requested. After 35 items, 35 / 20 = 1 never
                        // equals the current page, so a short last page stops further loading.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            // pages hold 20 items; load the next one only when the current page is complete
                            if (mCurrentPageNo == (totalItemCount.toDouble() / 20.0).toInt()) {
                                // Set before the request so later scroll events can't ask for the
                                // same page again while this one is pending.
                                loading = true
                                mCurrentPageNo += 1

                                callTopSchemeApi(
                                    mSearchTopScheme,
                                    mCurrentPageNo,
                                    mSelectedReturn
                                )
                            }
                        }
                    }
                }

                // On the top-SIP screen the filter button is never hidden or shown while
                // scrolling.
                if (mToolBarTitile != getString(R.string.dashboard_top_sip_title)) {

                    if (dy > 0) {
                        // scrolling down hides the filter button
                        if (binding.filterTopScheme.visibility == View.VISIBLE) {
                            binding.filterTopScheme.hide()
                        }
                    }

                    if (dy < 0) {
                        // scrolling up shows the filter button again
                        if (binding.filterTopScheme.visibility != View.VISIBLE) {
                            binding.filterTopScheme.show()
                        }
                    }
                }
            }
        })
    }

}
