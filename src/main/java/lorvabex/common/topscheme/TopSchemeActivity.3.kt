package lorvabex.common.topscheme

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import com.iw.enrichwisewealth.R
import com.iw.enrichwisewealth.databinding.ActivityTopSchemeBinding
import lorvabex.common.topscheme.adapter.ReturnYearTopSchemeAdapter
import lorvabex.common.topscheme.adapter.TopSchemeAdapter
import lorvabex.common.topscheme.callback.OnBottomFilterClickListener
import lorvabex.common.topscheme.callback.OnReturnClickListener

/**
 * Serves the top-scheme list in two modes, chosen by whether mToolBarTitile equals the top-SIP
 * title string. The same check is repeated in onReturnClick, so mToolBarTitile must be set before
 * either runs.
 */
class TopSchemeActivity :
    AppCompatActivity(),
    OnReturnClickListener,
    TopSchemeAdapter.OnTopSchemeClickListener,
    OnBottomFilterClickListener {

    private lateinit var binding: ActivityTopSchemeBinding
    private lateinit var mReturnAdapter: ReturnYearTopSchemeAdapter
    private lateinit var mTopSchemeAdapter: TopSchemeAdapter
    private val mYearReturnList: MutableList<FactSheetYearReturn> = ArrayList()
    /**
     * API key of the selected return period. The default matches the non-SIP "1Y" chip; SIP mode
     * overwrites it with "1YearSIPReturn".
     */
    private var mSelectedReturn = "1Year"
    private var mToolBarTitile: String = ""
    private var mSearchTopScheme: String = ""
    /**
     * Reset to 1 whenever the query or the period changes, so a new result set starts from the
     * first page.
     */
    private var mCurrentPageNo: Int = 1

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (Intent.ACTION_SEARCH == intent.action) {
            // getStringExtra can return null, and toString() on a null String? yields the text
            // "null".
            val query = intent.getStringExtra(SearchManager.QUERY).toString()
            // With submit false, nothing is submitted; results come from the text-change listener.
            binding.etSearchView.setQuery(query, false)
            binding.etSearchView.requestFocus()
        }
    }

    /**
     * Configure the Recycler view for
     * Returns
     * */
    private fun setYearReturnAdapter() {

        if (mToolBarTitile == getString(R.string.dashboard_top_sip_title)) {
            mSelectedReturn = "1YearSIPReturn"
            binding.layoutTopScheme.tiCategory.visibility = View.VISIBLE
            binding.filterTopScheme.visibility = View.GONE

            binding.layoutTopScheme.rvReturnFilter.apply {
                layoutManager =
                    LinearLayoutManager(this@TopSchemeActivity, LinearLayoutManager.HORIZONTAL, false)
                adapter = mReturnAdapter
            }
            listDurationForTopSipScheme()
        } else {
            binding.layoutTopScheme.tiCategory.visibility = View.GONE
            binding.filterTopScheme.visibility = View.VISIBLE

            mSelectedReturn = "1Year"
            binding.layoutTopScheme.rvReturnFilter.apply {
                layoutManager =
                    LinearLayoutManager(this@TopSchemeActivity, LinearLayoutManager.HORIZONTAL, false)
                (layoutManager as LinearLayoutManager).scrollToPosition(6)
                adapter = mReturnAdapter
            }
            listDurationForTopScheme()
        }
    }

    private fun setTopSchemeAdapter(mLayoutManager: LinearLayoutManager) {
        // Starts with an empty list; rows arrive through callTopSchemeApi.
        mTopSchemeAdapter = TopSchemeAdapter(
            this,
            ArrayList(),
            this
        )
        binding.layoutTopScheme.rvTopScheme.apply {
            layoutManager = mLayoutManager
            adapter = mTopSchemeAdapter
        }
    }

    /**
     * function to set the duration for top scheme
     * */
    private fun listDurationForTopScheme() {
        // Appends to mYearReturnList without clearing it first. The chip order fixes the index
        // used by scrollToPosition(6).
        mYearReturnList.add(FactSheetYearReturn("1D"))
        mYearReturnList.add(FactSheetYearReturn("7D"))
        mYearReturnList.add(FactSheetYearReturn("15D"))
        mYearReturnList.add(FactSheetYearReturn("30D"))
        mYearReturnList.add(FactSheetYearReturn("3M"))
        mYearReturnList.add(FactSheetYearReturn("6M"))
        mYearReturnList.add(FactSheetYearReturn("1Y"))
        mYearReturnList.add(FactSheetYearReturn("2Y"))
        mYearReturnList.add(FactSheetYearReturn("3Y"))
        mYearReturnList.add(FactSheetYearReturn("5Y"))
        mYearReturnList.add(FactSheetYearReturn("10Y"))
        mReturnAdapter.notifyDataSetChanged()
    }

    /**
     * The SIP mode offers only these periods, and each one has an SIPReturn key in onReturnClick.
     */
    private fun listDurationForTopSipScheme() {
        mYearReturnList.add(FactSheetYearReturn("1Y"))
        mYearReturnList.add(FactSheetYearReturn("3Y"))
        mYearReturnList.add(FactSheetYearReturn("5Y"))
        mYearReturnList.add(FactSheetYearReturn("10Y"))
        mYearReturnList.add(FactSheetYearReturn("Since Inception"))
        mReturnAdapter.notifyDataSetChanged()
    }

    private fun searchTopScheme() {
        val manager =
            getSystemService(Context.SEARCH_SERVICE) as SearchManager?
        // Assumes current activity is the searchable activity
        binding.etSearchView.setSearchableInfo(manager!!.getSearchableInfo(componentName))
        // The title only comes back when the field loses focus with an empty query; any other
        // focus change keeps it hidden.
        binding.etSearchView.setOnQueryTextFocusChangeListener { v, _ ->
            if (!v.hasFocus() && (binding.etSearchView.query.isEmpty())) {
                binding.tvToolbarTopScheme.visibility = View.VISIBLE
                binding.etSearchView.visibility = View.GONE
            } else {
                binding.tvToolbarTopScheme.visibility = View.GONE
            }
        }
        binding.etSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(query: String): Boolean {
                findViewById<View>(R.id.tv_toolbar_top_scheme).visibility = View.GONE
                mSearchTopScheme = query
                mCurrentPageNo = 1
                callTopSchemeApi(mSearchTopScheme, mCurrentPageNo, mSelectedReturn)
                return true
            }

            // Returning true marks the submit as handled. Searching already happens on every text
            // change.
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }
        })
    }

    override fun onReturnClick(returnChosen: String) {
        mSelectedReturn = returnChosen
        if (mToolBarTitile == getString(R.string.dashboard_top_sip_title)) {
            // Maps chip labels to API keys, ignoring case, for example "3Y" to "3YearSIPReturn".
            // An unknown label is passed through unchanged.
            mSelectedReturn = when {
                mSelectedReturn.equals("1Y", true) -> {
                    "1YearSIPReturn"
                }
                mSelectedReturn.equals("3Y", true) -> {
                    "3YearSIPReturn"
                }
                mSelectedReturn.equals("5Y", true) -> {
                    "5YearSIPReturn"
                }
                mSelectedReturn.equals("10Y", true) -> {
                    "10YearSIPReturn"
                }
                mSelectedReturn.equals("Since Inception", true) -> {
                    "sinceInceptionSIPReturn"
                }
                else -> {
                    mSelectedReturn
                }
            }
        } else {
            // Same mapping for the plain return periods, for example "6M" to "6Month".
            mSelectedReturn = when {
                mSelectedReturn.equals("1D", true) -> {
                    "1Day"
                }
                mSelectedReturn.equals("7D", true) -> {
                    "7Day"
                }
                mSelectedReturn.equals("15D", true) -> {
                    "15Day"
                }
                mSelectedReturn.equals("30D", true) -> {
                    "30Day"
                }
                mSelectedReturn.equals("3M", true) -> {
                    "3Month"
                }
                mSelectedReturn.equals("6M", true) -> {
                    "6Month"
                }
                mSelectedReturn.equals("1Y", true) -> {
                    "1Year"
                }
                mSelectedReturn.equals("2Y", true) -> {
                    "2Year"
                }
                mSelectedReturn.equals("3Y", true) -> {
                    "3Year"
                }
                mSelectedReturn.equals("5Y", true) -> {
                    "5Year"
                }
                mSelectedReturn.equals("10Y", true) -> {
                    "10Year"
                }
                else -> {
                    mSelectedReturn
                }
            }
        }
        mCurrentPageNo = 1
        callTopSchemeApi(mSearchTopScheme, mCurrentPageNo, mSelectedReturn)
    }


}
