/*
 * Builds a paged list of fund schemes from broker-domain endpoints and lets the user narrow it by
 * search text, fund, objective and return period. onCreate reads the intent extras and picks the
 * screen's mode. It then queues the first list page, the objective lookup and the fund lookup
 * together on one shared request queue. Every filter, search or period change goes through
 * callTopSchemeApi with page 1, the scroll listener asks for the following pages, and each answer
 * is merged into TopSchemeAdapter. Tapping a scheme opens its fact sheet; the buy action routes by
 * exchange code either to a profile screen or through the client-info call chain that ends in
 * onboarding.
 */
package lorvabex.common.topscheme

import android.app.AlertDialog
import android.app.ProgressDialog
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.enrichwisewealth.R
import com.iw.enrichwisewealth.databinding.ActivityTopSchemeBinding
import java.util.Objects
import lorvabex.activity.AppApplication
import lorvabex.activity.DomainActivity
import lorvabex.activity.LoginActivity
import lorvabex.common.allprofiles.BseProfileActivity
import lorvabex.common.allprofiles.MfuProfileActivity
import lorvabex.common.allprofiles.NseProfileActivity
import lorvabex.common.debugmode.db.ApiDataBase
import lorvabex.common.debugmode.db.ApiDataModel
import lorvabex.common.debugmode.db.AppExecutors
import lorvabex.common.factsheet.FactSheetActivity
import lorvabex.common.onboarding.OnBoardingActivity
import lorvabex.common.onboarding.SelectOnBoardingUserActivity
import lorvabex.common.topscheme.adapter.ReturnYearTopSchemeAdapter
import lorvabex.common.topscheme.adapter.TopSchemeAdapter
import lorvabex.common.topscheme.callback.OnBottomFilterClickListener
import lorvabex.common.topscheme.callback.OnReturnClickListener
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.Utils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Lists top schemes page by page, filtered by fund, category and return period. The endpoint and
 * filters depend on the broker domain, the login state, the login type and the selected client.
 *
 * Serves the top-scheme list in two modes, chosen by whether mToolBarTitile equals the top-SIP
 * title string. The same check is repeated in onReturnClick, so mToolBarTitile must be set before
 * either runs.
 *
 * Acts as the listener for return-period picks, scheme clicks and bottom-filter actions, so those
 * callbacks land here rather than in the adapters.
 *
 * Screen listing top schemes. It loads fund data from the broker's domain and opens a scheme's
 * fact sheet when its name is tapped.
 */
class TopSchemeActivity : AppCompatActivity(), OnReturnClickListener, TopSchemeAdapter.OnTopSchemeClickListener, OnBottomFilterClickListener {

    /**
     * Set once in onCreate before any other step. Every view access in the class goes through it,
     * so no method that touches views may run earlier.
     */
    private lateinit var binding: ActivityTopSchemeBinding
    /**
     * Bottom-sheet filter created in initializer with this activity as its callback target. The
     * chip close handlers also reset its selected ids and names, so a reopened sheet matches the
     * chips.
     */
    private lateinit var mTopSchemeFilter: TopSchemeFilter
    /**
     * Shows the period chips. It holds mYearReturnList by reference, so the list-filling methods
     * only need to append and call notifyDataSetChanged.
     */
    private lateinit var mReturnAdapter: ReturnYearTopSchemeAdapter
    private lateinit var mTopSchemeAdapter: TopSchemeAdapter
    /**
     * Holds chip labels, not API keys; onReturnClick turns a picked label into the key sent as
     * orderBy. Filled once, in setYearReturnAdapter.
     */
    private val mYearReturnList: ArrayList<FactSheetYearReturn> = ArrayList()
    /**
     * API key of the selected return period. The default matches the non-SIP "1Y" chip; SIP mode
     * overwrites it with "1YearSIPReturn". This is the default return period sent with every
     * top-scheme fetch, the first request and every later one, until the user picks another.
     */
    private var mSelectedReturn: String = "1Year"
    // Objective and Fund
    private var mObjId: String = ""
    /**
     * Comes from the "toolBarTitle" extra. It is compared against the top-SIP title string in
     * setYearReturnAdapter, the scroll listener, onReturnClick and the objective response, and it
     * is passed to the adapter with every list update.
     */
    private var mToolBarTitile: String = ""
    /**
     * Empty means no fund filter; the value is sent as the "fundid" filter. Only onCategoryClick
     * sets it, and the fund and clear-all chip handlers clear it.
     */
    private var mFundId: String = ""
    /**
     * Display name for the category chip. Only onCategoryClick fills it, so a pick from the
     * top-SIP dropdown changes mObjId without touching it.
     */
    private var mObjectiveName: String = ""
    /**
     * Latest text from the search field. It is sent as "schemeNameLike" with each later page and
     * each filter or period change, so paging keeps the same search.
     */
    private var mSearchTopScheme: String = ""
    /**
     * Display name for the fund chip. filterSelectedUi decides chip visibility from this and
     * mObjectiveName, not from the ids.
     */
    private var mFundName: String = ""
    /**
     * Paging starts at 1, and this is the page the first request in onCreate asks for. Pages are
     * 1-based, and every request asks for 20 rows. The scroll listener advances this, and
     * clearing a filter resets it. Reset to 1 whenever the query or the period changes, so a new
     * result set starts from the first page.
     */
    private var mCurrentPageNo = 1
    /**
     * Empty until the first response arrives. It becomes an empty object again after a failed
     * status or a network error.
     */
    private var mFundListObj: JSONObject = JSONObject()
    /**
     * Holds the whole objective response, not just its "result". It is handed as is to the filter
     * sheet and, in top-SIP mode, to setCategoryFilterUi.
     */
    private var mCategoryList: JSONObject = JSONObject()
    /**
     * Objective rows in the order they arrived, appended by setCategoryFilterUi. The dropdown's
     * labels sit one index ahead of these rows because of the leading "All".
     */
    private var mCatList: ArrayList<JSONObject> = ArrayList()
    private var mSelectedCatName: String = ""
    /**
     * Must be set before any response arrives, because insertApiData dereferences it with !! on
     * the disk thread.
     */
    private var db: ApiDataBase? = null
    var mRequestCount = 0
    /**
     * One Bundle is reused for every fact-sheet and profile launch. Each click overwrites the keys
     * it writes, and keys written by an earlier click stay in it.
     */
    private lateinit var mBundle: Bundle
    /**
     * Guards the scroll listener so that only one next-page request is in flight at a time. It is
     * set just before a next-page call and cleared by both the response handler and the error
     * handler.
     */
    private var loading = false
    /**
     * Scroll figures refreshed on each downward scroll from the shared layout manager; only the
     * paging check reads them.
     */
    private var pastVisiblesItems = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0
    /**
     * These flags become the hasNseCode, hasBseCode and hasMfuCode filters. They start false;
     * initializer sets them from the session's exchange, and callTopSchemeApi only ever sets them
     * to true.
     */
    private var hasBse = false
    private var hasNse = false
    private var hasMfu = false
    /**
     * Assigned in initializer. Every request builder reads domain, login state, login type and
     * exchange from it, so none of them may run before initializer.
     */
    lateinit var mSession: AppSession
    /** One queue for all of this screen's requests, stopped when the screen is destroyed. */
    private lateinit var mRequestQueue: RequestQueue

    /**
     * Logs one request and its answer for the debug screen. The model always gets the label "Top
     * Scheme"; callers pass the URL, a fixed request note, the response body, a formatted time and
     * the endpoint constant.
     */
    private fun insertApiData(url: String, req: String, res: String, dateTime: String, endPoint: String) {

        val mSaveApiData = ApiDataModel(url, req, res, "Top Scheme", dateTime, endPoint)
        // The insert runs on the disk executor, so the database write does not block the main
        // thread that delivers Volley callbacks.
        AppExecutors.getInstance().diskIO().execute { db!!.apiDao().insertApiData(mSaveApiData) }
    }

    /**
     * The order of the calls below matters. The extras must be read before initializer and
     * setYearReturnAdapter test the title. initializer creates mReturnAdapter, which
     * setYearReturnAdapter attaches. The scheme adapter must exist before the first list response
     * writes into it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_top_scheme)
        // The queue and the database come first because the three requests fired below use the
        // queue, and their responses write to the database.
        mRequestQueue = Volley.newRequestQueue(this)
        db = ApiDataBase.getInstance(applicationContext)
        getDataFromBundle()
        initializer()
        setYearReturnAdapter()
        // The same layout manager goes to the list and to the scroll listener, so the paging math
        // reads the list's real child and item counts.
        val mLayoutManager = LinearLayoutManager(this)
        setTopSchemeAdapter(mLayoutManager)

        // The first page goes out with no search text. The objective and fund lookups run
        // alongside it, so the filter sheet can open before they return.
        callTopSchemeApi("", mCurrentPageNo, mSelectedReturn)
        callTopSchemeObjectiveApi()
        callTopSchemeFundApi()
        setListener(mLayoutManager)
    }

    override fun onDestroy() {
        // Stopping the queue halts its dispatchers, so queued requests are not sent after the
        // screen is gone.
        mRequestQueue.stop()
        super.onDestroy()
    }

    /**
     * A missing extra yields an empty string. An extra that is present with a null value goes
     * through the string template and becomes the text "null", which initializer treats like a
     * missing title.
     */
    private fun getDataFromBundle() {
        val intent: Intent? = intent
        mObjId = if (intent != null && intent.hasExtra("objId")) {
            "${intent.getStringExtra("objId")}"
        } else ""

        mToolBarTitile = if (intent != null && intent.hasExtra("toolBarTitle")) {
            "${intent.getStringExtra("toolBarTitle")}"
        } else ""
    }

    /**
     * Syncs the selected-filter row with mObjectiveName and mFundName. Example: objective "Debt"
     * with no fund shows the row, the category chip and its label, and hides the fund chip and its
     * label; two empty names hide the whole row.
     */
    private fun filterSelectedUi() {
        if (TextUtils.isEmpty(mObjectiveName) && TextUtils.isEmpty(mFundName)) {
            binding.layoutTopScheme.clTopViewTopScheme.visibility = View.GONE
        } else {
            binding.layoutTopScheme.clTopViewTopScheme.visibility = View.VISIBLE
            // Both chips are marked selected whenever either name is set; the blocks below then
            // decide which of them is visible.
            binding.layoutTopScheme.layoutTopSelectedFilter.categoryChip.isSelected = true
            binding.layoutTopScheme.layoutTopSelectedFilter.fundChip.isSelected = true
        }


        if (!TextUtils.isEmpty(mObjectiveName)) {
            binding.layoutTopScheme.layoutTopSelectedFilter.tvCatTypeLabel.visibility = View.VISIBLE
            binding.layoutTopScheme.layoutTopSelectedFilter.categoryChip.text = mObjectiveName
            binding.layoutTopScheme.layoutTopSelectedFilter.categoryChip.visibility = View.VISIBLE
        } else {
            binding.layoutTopScheme.layoutTopSelectedFilter.tvCatTypeLabel.visibility = View.GONE
            binding.layoutTopScheme.layoutTopSelectedFilter.categoryChip.text = ""
            binding.layoutTopScheme.layoutTopSelectedFilter.categoryChip.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(mFundName)) {
            binding.layoutTopScheme.layoutTopSelectedFilter.tvFundTypeLabel.visibility = View.VISIBLE
            binding.layoutTopScheme.layoutTopSelectedFilter.fundChip.text = mFundName
            binding.layoutTopScheme.layoutTopSelectedFilter.fundChip.visibility = View.VISIBLE
        } else {
            binding.layoutTopScheme.layoutTopSelectedFilter.tvFundTypeLabel.visibility = View.GONE
            binding.layoutTopScheme.layoutTopSelectedFilter.fundChip.text = ""
            binding.layoutTopScheme.layoutTopSelectedFilter.fundChip.visibility = View.GONE
        }

        // When both names are set, this repeats what the two blocks above already did for each
        // chip, leaving both chips and both labels visible.
        if (!TextUtils.isEmpty(mObjectiveName) && !TextUtils.isEmpty(mFundName)) {
            binding.layoutTopScheme.layoutTopSelectedFilter.categoryChip.text = mObjectiveName
            binding.layoutTopScheme.layoutTopSelectedFilter.tvCatTypeLabel.visibility = View.VISIBLE
            binding.layoutTopScheme.layoutTopSelectedFilter.categoryChip.visibility = View.VISIBLE
            binding.layoutTopScheme.layoutTopSelectedFilter.tvFundTypeLabel.visibility = View.VISIBLE
            binding.layoutTopScheme.layoutTopSelectedFilter.fundChip.text = mFundName
            binding.layoutTopScheme.layoutTopSelectedFilter.fundChip.visibility = View.VISIBLE
        }
    }

    private fun setListener(mLayoutManager: LinearLayoutManager) {
        // Leaving the screen also drops the soft keyboard that the search field may have opened.
        binding.ivBackTopScheme.setOnClickListener {
            onBackPressed()
            Utils.hideKeyBoardFromAnyWhere(this)
        }
        binding.filterTopScheme.setOnClickListener {
            // Showing a fragment that is already added throws an exception, so a second tap while
            // the sheet is open does nothing.
            if (mTopSchemeFilter.isAdded) return@setOnClickListener
            // Before the fund and category answers arrive, the sheet opens with empty lists.
            mTopSchemeFilter.setFilterData(mFundListObj, mCategoryList)
            mTopSchemeFilter.show(supportFragmentManager, mTopSchemeFilter.tag)
        }
        // Toggles between the search field and the toolbar title
        binding.ivTopSchemeSearch.setOnClickListener {
            // Each tap flips both views, so through this path the search field and the title are
            // never visible together.
            binding.etSearchView.visibility = if (binding.etSearchView.isVisible) View.GONE else View.VISIBLE
            binding.tvToolbarTopScheme.visibility = if (binding.tvToolbarTopScheme.isVisible) View.GONE else View.VISIBLE
            // The search listeners are set again on every tap; each set replaces the previous
            // listener on the view.
            searchTopScheme()
        }
        setRecyclerViewScrollListener(mLayoutManager)
        binding.layoutTopScheme.layoutTopSelectedFilter.fundChip.setOnCloseIconClickListener(this::onFundChipClose)

        binding.layoutTopScheme.layoutTopSelectedFilter.categoryChip.setOnCloseIconClickListener(this::onCategoryChipClose)

        binding.layoutTopScheme.layoutTopSelectedFilter.chipClearAll.setOnCloseIconClickListener(this::onClearAllChipClose)
    }

    /**
     * Clears the fund filter in three places: this activity's fields, the chip text and the filter
     * sheet's selection. If the category chip still shows, only the fund chip and its label hide;
     * otherwise the whole row hides. Paging restarts at page 1 with the current search and period.
     */
    private fun onFundChipClose(vw: View) {

        mFundId = ""
        mFundName = ""
        binding.layoutTopScheme.layoutTopSelectedFilter.fundChip.text = ""

        mTopSchemeFilter.setMFundId("")
        mTopSchemeFilter.setMFundNameSelected("")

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

        mCurrentPageNo = 1
        // Scrolling down may have hidden the filter button, so it is shown again to let the user
        // pick a new fund.
        binding.filterTopScheme.show()
        callTopSchemeApi(mSearchTopScheme, mCurrentPageNo, mSelectedReturn)
    }

    /**
     * Mirrors onFundChipClose for the objective filter. It clears mObjId and mObjectiveName,
     * resets the sheet's objective selection, hides only the category chip when the fund chip
     * still shows, and reloads page 1. Unlike the fund handler, it leaves the filter button's
     * visibility unchanged.
     */
    private fun onCategoryChipClose(vw: View) {

        mObjId = ""
        mObjectiveName = ""
        binding.layoutTopScheme.layoutTopSelectedFilter.categoryChip.text = ""

        mTopSchemeFilter.setMObjectiveId("")
        mTopSchemeFilter.setMObjectiveNameSelected("")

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

        mCurrentPageNo = 1
        callTopSchemeApi(mSearchTopScheme, 1, mSelectedReturn)
    }

    /**
     * Clears the fund and the objective in the fields and in the sheet, hides both chips and the
     * row, then reloads page 1. The current search text and return period are kept.
     */
    private fun onClearAllChipClose(vw: View) {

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

        mCurrentPageNo = 1
        callTopSchemeApi(mSearchTopScheme, 1, mSelectedReturn)
    }

    override fun onBackPressed() {
        // Finishes directly, so the back key and the toolbar back icon both close this screen with
        // no other back handling.
        finish()
    }

    /**
     * Reads the session's exchange code: "1" sets only hasNse, "2" only hasBse and "3" only
     * hasMfu. Any other value leaves all three false, so the list filters then send false for
     * every exchange.
     */
    private fun initializer() {
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()
        mTopSchemeFilter = TopSchemeFilter(this)
        mReturnAdapter = ReturnYearTopSchemeAdapter(this, mYearReturnList, this)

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

        // A title is used only when it is neither empty nor the text "null"; otherwise the default
        // top-scheme title is shown.
        if (!TextUtils.isEmpty(mToolBarTitile) && mToolBarTitile != "null") {
            binding.tvToolbarTopScheme.text = mToolBarTitile
        } else {
            binding.tvToolbarTopScheme.text = getString(R.string.txt_top_scheme)
        }
    }

    /**
     * One listener handles paging and, outside top-SIP mode, hides the filter button on downward
     * scrolls and shows it again on upward ones.
     */
    private fun setRecyclerViewScrollListener(layoutManager: LinearLayoutManager) {
        binding.layoutTopScheme.rvTopScheme.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                // Paging runs only on downward scrolls; upward and horizontal movement never asks
                // for another page.
                if (dy > 0) // check for scroll down
                {
                    visibleItemCount = layoutManager.childCount
                    totalItemCount = layoutManager.itemCount
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()

                    if (!loading) {
                        // True once the last visible row reaches the end of the loaded rows.
                        // Example: 20 rows loaded, with 7 visible starting at index 13, gives 7 +
                        // 13 = 20, which is at least 20.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            // pages hold 20 items; load the next one only when the current page is complete
                            if (mCurrentPageNo == (totalItemCount.toDouble() / 20.0).toInt()) {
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

                // In top-SIP mode the filter button is hidden from the start, so scrolling must
                // not show it again.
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

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only search intents are handled. The query goes into the field without being submitted,
        // and a missing query turns into the text "null" through toString.
        if (Intent.ACTION_SEARCH == intent.action) {
            val query = intent.getStringExtra(SearchManager.QUERY).toString()
            binding.etSearchView.setQuery(query, false)
            binding.etSearchView.requestFocus()
        }
    }

    /**
     * Configure the Recycler view for
     * Returns
     * */
    private fun setYearReturnAdapter() {

        // In top-SIP mode the category dropdown replaces the filter button and the default key
        // becomes the one-year SIP return. Otherwise the filter button shows and the default stays
        // one year.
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

    /**
     * The adapter starts with an empty list; rows arrive only through updateList in
     * showTopSchemeList.
     */
    private fun setTopSchemeAdapter(mLayoutManager: LinearLayoutManager) {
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
        // Eleven labels in a fixed order. onReturnClick maps each one to its API key, and
        // scrollToPosition(6) in setYearReturnAdapter relies on "1Y" being at index 6.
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
     * Five SIP labels; onReturnClick maps each to a SIP return key, for example "Since Inception"
     * to "sinceInceptionSIPReturn".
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
        // When the field loses focus with no text, the title comes back and the field hides; any
        // other focus change keeps the title hidden.
        binding.etSearchView.setOnQueryTextFocusChangeListener { v, _ ->
            if (!v.hasFocus() && (binding.etSearchView.query.isEmpty())) {
                binding.tvToolbarTopScheme.visibility = View.VISIBLE
                binding.etSearchView.visibility = View.GONE
            } else {
                binding.tvToolbarTopScheme.visibility = View.GONE
            }
        }
        binding.etSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Every keystroke starts a fresh page-1 fetch with the new text. callTopSchemeApi
            // cancels the earlier tagged request, so only the latest text's answer fills the list.
            override fun onQueryTextChange(query: String): Boolean {
                findViewById<View>(R.id.tv_toolbar_top_scheme).visibility = View.GONE
                mSearchTopScheme = query
                mCurrentPageNo = 1
                callTopSchemeApi(mSearchTopScheme, mCurrentPageNo, mSelectedReturn)
                return true
            }

            // Returning true marks the submit as handled. Results already came from the
            // text-change callback, so submitting does nothing more.
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }
        })
    }

    /**
     * Turns a chip label into the API sort key, ignoring case. Example: "3Y" becomes
     * "3YearSIPReturn" in top-SIP mode and "3Year" otherwise, and a label with no match is sent
     * unchanged. The list then reloads from page 1 with that key.
     */
    override fun onReturnClick(returnChosen: String) {
        mSelectedReturn = returnChosen
        if (mToolBarTitile == getString(R.string.dashboard_top_sip_title)) {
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

    // Builds the top-scheme list URL from the session and filter state, then sends it with Volley.
    private fun callTopSchemeApi(mSchemeName: String,page: Int,mSelectedReturnChosen: String) {
        // mCurrentPageNo is updated before the request; the error handler steps a failed later
        // page back, so the next scroll asks for it again.
        mCurrentPageNo = page
        // The filters are rebuilt from the current fields on every call, so a change to mObjId,
        // mFundId or the exchange flags applies from the next request on.
        val dataJsonArray = JSONArray()
        // Later pages show the small loader below the list and leave the rows visible; page 1
        // shows the shimmer placeholder instead.
        if (page>1){
            binding.layoutTopScheme.clLoadingView.visibility = View.VISIBLE
            binding.layoutTopScheme.loadingTopScheme.smoothToShow()
            binding.shimmerViewContainerTopScheme.stopShimmer()
            binding.shimmerViewContainerTopScheme.visibility = View.GONE
        }else {
            binding.layoutTopScheme.clLoadingView.visibility = View.GONE
            binding.layoutTopScheme.loadingTopScheme.smoothToHide()
            binding.shimmerViewContainerTopScheme.startShimmer()
            binding.shimmerViewContainerTopScheme.visibility = View.VISIBLE
        }

        // Each filter is its own one-key object in an array. Example with exchange "1", search
        // "gold" and no other filters:
        // [{"ratio":"false"},{"schemeNameLike":"gold"},{"objectiveid":""},{"fundid":""},{"hasNseCode":true},{"hasBseCode":false},{"hasMfuCode":false}].
        val dataObject1 = JSONObject()
        dataObject1.put("ratio","false")

        val dataObject2 = JSONObject()
        dataObject2.put("schemeNameLike",mSchemeName)

        val dataObject3 = JSONObject()
        dataObject3.put("objectiveid",mObjId)

        val dataObject4 = JSONObject()
        dataObject4.put("fundid",mFundId)

        val dataObject5 = JSONObject()
        dataObject5.put("hasNseCode",hasNse)

        val dataObject6 = JSONObject()
        dataObject6.put("hasBseCode",hasBse)

        val dataObject7 = JSONObject()
        dataObject7.put("hasMfuCode",hasMfu)

        dataJsonArray.put(dataObject1)
        dataJsonArray.put(dataObject2)
        dataJsonArray.put(dataObject3)
        dataJsonArray.put(dataObject4)
        dataJsonArray.put(dataObject5)
        dataJsonArray.put(dataObject6)
        dataJsonArray.put(dataObject7)
        // The filters go URL-encoded, so typed text with spaces or "&" reaches the server whole.
        val dataFilters = Uri.encode(dataJsonArray.toString())

        var url : String = ""
        // With a saved broker domain, the endpoint depends on the login. A logged-out user reads
        // open data, and a logged-in broker with no client selected reads broker data. A broker
        // with a selected client, or any other login type, reads the list endpoint with a reduced
        // filter array and a selectedUser object.
        if (!TextUtils.isEmpty(mSession.getUserBrokerDomain())){
            // Open data needs the domain as a query parameter as well as in the host.
            if (!mSession.getHasLoging()){
                url = "https://"+mSession.getUserBrokerDomain()+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_OPEN_DATA+""+"?domain="+mSession.getUserBrokerDomain()+""+"&currentPage="+page+""+"&pageSize="+20+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+dataFilters+""
            }else {
                if (mSession.getLoginType() == "broker"){
                    if (AppApplication.mJsonObjectClient.length()==0){
                        url = "https://"+mSession.getUserBrokerDomain()+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_BROKER_DATA+""+"?currentPage="+page+""+"&pageSize="+20+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+dataFilters+""
                    }else {
                        // The client-scoped endpoint gets only the search, objective and fund
                        // filters; the exchange goes as a separate query flag instead of in the
                        // array.
                        val dataJsonArrayApplicableFunction = JSONArray()
                        dataObject2.put("schemeNameLike",mSchemeName)
                        dataObject3.put("objectiveid",mObjId)
                        dataObject4.put("fundid",mFundId)
                        dataJsonArrayApplicableFunction.put(dataObject2)
                        dataJsonArrayApplicableFunction.put(dataObject3)
                        dataJsonArrayApplicableFunction.put(dataObject4)
                        val dataObject = JSONObject()
                        try {
                            var mUid = ""
                            var mLevelNo = ""
                            // Within this branch both conditions are already true, so uid and
                            // levelNo always come from the selected client object here.
                            if (mSession.getHasLoging() && mSession.getLoginType() == "broker"){
                                mUid = AppApplication.mJsonObjectClient.optString("uid")
                                mLevelNo = AppApplication.mJsonObjectClient.optString("levelNo")
                            }else {
                                mUid = mSession.getUid()
                                mLevelNo = mSession.getLevelNo()
                            }
                            dataObject.put("uid", mUid)
                            dataObject.put("levelNo", mLevelNo)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        if (mSession.getExchangeNseBseMfu() == "1"){
                            hasNse = true
                            // No "?" is added before "currentPage", so the list endpoint constant
                            // has to supply the query separator itself.
                            url = "https://"+mSession.getUserBrokerDomain()+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_LIST_NSE+""+"currentPage="+page+""+"&pageSize="+20+""+"&hasNseCode="+hasNse+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+Uri.encode(dataJsonArrayApplicableFunction.toString())+""+"&selectedUser="+dataObject+""
                        }else if (mSession.getExchangeNseBseMfu() == "2"){
                            hasBse = true
                            url = "https://"+mSession.getUserBrokerDomain()+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_LIST_NSE+""+"currentPage="+page+""+"&pageSize="+20+""+"&hasBseCode="+hasBse+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+Uri.encode(dataJsonArrayApplicableFunction.toString())+""+"&selectedUser="+dataObject+""
                        }else {
                            hasMfu = true
                            url = "https://"+mSession.getUserBrokerDomain()+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_LIST_NSE+""+"currentPage="+page+""+"&pageSize="+20+""+"&hasMfuCode="+hasMfu+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+Uri.encode(dataJsonArrayApplicableFunction.toString())+""+"&selectedUser="+dataObject+""
                        }
                    }
                }else {
                    // Non-broker logins use the same client-scoped list endpoint as a broker with
                    // a selected client. Because the login type is not "broker", uid and levelNo
                    // come from the session here.
                    val dataJsonArrayApplicableFunction = JSONArray()
                    dataObject2.put("schemeNameLike",mSchemeName)
                    dataObject3.put("objectiveid",mObjId)
                    dataObject4.put("fundid",mFundId)
                    dataJsonArrayApplicableFunction.put(dataObject2)
                    dataJsonArrayApplicableFunction.put(dataObject3)
                    dataJsonArrayApplicableFunction.put(dataObject4)
                    val dataObject =
                        JSONObject()
                    try {
                        var mUid = ""
                        var mLevelNo = ""
                        if (mSession.getHasLoging() && mSession.getLoginType() == "broker"){
                            mUid = AppApplication.mJsonObjectClient.optString("uid")
                            mLevelNo = AppApplication.mJsonObjectClient.optString("levelNo")
                        }else {
                            mUid = mSession.getUid()
                            mLevelNo = mSession.getLevelNo()
                        }
                        dataObject.put("uid", mUid)
                        dataObject.put("levelNo", mLevelNo)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    if (mSession.getExchangeNseBseMfu() == "1"){
                        hasNse = true
                        url = "https://"+mSession.getUserBrokerDomain()+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_LIST_NSE+""+"currentPage="+page+""+"&pageSize="+20+""+"&hasNseCode="+hasNse+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+Uri.encode(dataJsonArrayApplicableFunction.toString())+""+"&selectedUser="+dataObject+""
                    }else if (mSession.getExchangeNseBseMfu() == "2"){
                        hasBse = true
                        url = "https://"+mSession.getUserBrokerDomain()+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_LIST_NSE+""+"currentPage="+page+""+"&pageSize="+20+""+"&hasBseCode="+hasBse+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+Uri.encode(dataJsonArrayApplicableFunction.toString())+""+"&selectedUser="+dataObject+""
                    }else {
                        hasMfu = true
                        url = "https://"+mSession.getUserBrokerDomain()+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_LIST_NSE+""+"currentPage="+page+""+"&pageSize="+20+""+"&hasMfuCode="+hasMfu+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+Uri.encode(dataJsonArrayApplicableFunction.toString())+""+"&selectedUser="+dataObject+""
                    }
                }
            }
        }else {
            // Without a saved broker domain, a logged-out user reads open data from the demo host,
            // with "demo" as the domain parameter. Logged-in users go to the broker-data endpoint
            // for the broker login type, or to the scheme-data endpoint with the selected user
            // from Utils.
            if (!mSession.getHasLoging()){
                url = "https://demo"+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_OPEN_DATA+""+"?domain=demo"+""+"&currentPage="+page+""+"&pageSize="+20+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+dataFilters+""
            }else{
                if (mSession.getLoginType() == "broker"){
                    if (AppApplication.mJsonObjectClient.length()==0){
                        url = "https://"+mSession.getUserBrokerDomain()+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_BROKER_DATA+""+"?currentPage="+page+""+"&pageSize="+20+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+dataFilters+""
                    }else {
                        url = "https://"+mSession.getUserBrokerDomain()+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_BROKER_DATA+""+"?currentPage="+page+""+"&pageSize="+20+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+dataFilters+""
                    }
                }else {
                    url = "https://"+mSession.getUserBrokerDomain()+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_DATA+""+"?currentPage="+page+""+"&pageSize="+20+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+dataFilters+""+"&selectedUser="+Utils.getSelectedUserObject(mSession)
                }
            }
        }

        // Both callbacks capture this call's url and page, so the handlers know which page an
        // answer belongs to and which URL to log.
        val stringRequest = object : StringRequest(
            Method.GET,url, Response.Listener { response -> onTopSchemeApiResponse(url, page, response) },
            Response.ErrorListener { error -> onTopSchemeApiError(page, error) }
        ) {
            override fun getHeaders(): Map<String, String> {
                val headers = java.util.HashMap<String, String>()
                headers["Content-Type"] = "application/json; charset=UTF-8"
                // The device token is read when Volley builds the headers; a null token makes the
                // !! throw at that point.
                headers["Authorization"] = mSession.getDeviceToken()!!
                return headers
            }
        }

        stringRequest.setRetryPolicy(object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                // Volley reads this as the socket timeout in milliseconds, which is 50 seconds per
                // attempt.
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            override fun retry(error: VolleyError) {
                // A 401 raises the session-expired dialog through the application object before
                // the error is passed on.
                if (error.networkResponse?.statusCode==401){
                    (application as AppApplication).showCommonDailog(this@TopSchemeActivity,getString(R.string.txt_session_expired),getString(R.string.txt_please_login_again_for_continue),"sessionExpired")
                }
                // Volley tries no more: the error goes on to the error listener.
                throw error
            }
        })
        // A newer list request cancels any older one still in flight, so a late answer can't
        // replace or extend its rows.
        mRequestQueue.cancelAll(Config.GET_TOP_SCHEME_DATA)
        stringRequest.setTag(Config.GET_TOP_SCHEME_DATA)
        mRequestQueue.add(stringRequest)
    }

    /**
     * Merges a page answer into the list. It first clears the paging guard and hides both loaders,
     * so neither stays up whatever the parse outcome.
     */
    private fun onTopSchemeApiResponse(url:String,page: Int, response: String) {
        var jsonObject: JSONObject?
        loading = false
        binding.shimmerViewContainerTopScheme.stopShimmer()
        binding.shimmerViewContainerTopScheme.visibility = View.GONE
        binding.layoutTopScheme.clLoadingView.visibility = View.GONE
        binding.layoutTopScheme.loadingTopScheme.smoothToHide()

        val topSchemeList = ArrayList<JSONObject>()
        // Later pages copy the current rows first, so the new page goes after them and a page
        // that brings nothing, or fails, keeps them.
        if (page > 1) {
            topSchemeList.addAll(mTopSchemeAdapter.mDataList)
        } else {
            // For page 1, the adapter's mDataList is emptied in place before parsing; the new rows
            // then arrive through updateList.
            mTopSchemeAdapter.mDataList.clear()
        }
        try {
            // The parsed response is logged before its status is checked, so answers with a
            // non-zero status are recorded too. Every list variant is logged under the scheme-data
            // endpoint name.
            jsonObject = JSONObject(response)
            val request_json = jsonObject.toString()
            val currentTime = System.currentTimeMillis()
            val dateAndTime = TimeDateUtils.getTimeFromTimeStamp(currentTime)
            val endPoint = Config.GET_TOP_SCHEME_DATA
            insertApiData(url,"GET REQUEST URL",request_json,dateAndTime,endPoint)

            // Only a status of 0 is treated as success. Any other status shows the server's
            // message; page 1's list is then refreshed empty, a later page's keeps its rows.
            if (jsonObject.optInt("status") == 0) {

                val result = jsonObject.optJSONObject("result")
                val jsonArray = result.optJSONArray("data")
                // Rows are appended after any copied rows. Example: page 2, with 20 rows already
                // shown and 20 new ones, hands 40 rows to the adapter, which lets the scroll check
                // 40/20 = 2 match page 2.
                if (jsonArray.length() > 0) {
                    for (i in 0 until jsonArray.length()) {
                        val jsonObjectTopScheme = jsonArray.getJSONObject(i)
                        topSchemeList.add(jsonObjectTopScheme)
                    }
                }
            } else {
                UtilityKotlin.onSnackFailure(
                    binding.layoutTopScheme.rvReturnFilter,
                    jsonObject.optString("message"),
                    this
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } finally {
            // The list is refreshed even when the response could not be parsed
            showTopSchemeList(topSchemeList)
        }
    }

    /**
     * Both branches pass the rows with the current sort key and title, so the adapter can show the
     * matching return column. Because later pages start from the copied rows, an empty later page
     * keeps the rows already shown and does not show the no-data view.
     */
    private fun showTopSchemeList(topSchemeList: ArrayList<JSONObject>) {
        if (topSchemeList.size > 0) {
            mTopSchemeAdapter.updateList(
                topSchemeList,
                mSelectedReturn,
                mToolBarTitile
            )
            binding.layoutTopScheme.llTsNoDataFound.visibility = View.GONE
        } else {
            mTopSchemeAdapter.updateList(
                topSchemeList,
                mSelectedReturn,
                mToolBarTitile
            )
            // Reached when the merged list is empty, for example when page 1 brings no rows; the
            // no-data message then also appears in a snack bar.
            binding.layoutTopScheme.llTsNoDataFound.visibility = View.VISIBLE
            UtilityKotlin.onSnackFailureWithoutAction(
                binding.layoutTopScheme.rvReturnFilter,
                getString(R.string.no_data_available),
                this
            )
        }
    }

    private fun onTopSchemeApiError(page: Int, error: VolleyError) {
        // A failed later page can be asked for again by the next scroll.
        loading = false
        // Example: page 3 fails, so mCurrentPageNo drops to 2. With 40 rows loaded, 40/20 = 2
        // matches, and the next downward scroll to the end asks for page 3 again.
        if (page > 1) mCurrentPageNo = page - 1
        // On error the rows are left as they were, even after a failed page 1, because only a
        // response clears the list.
        binding.shimmerViewContainerTopScheme.stopShimmer()
        binding.shimmerViewContainerTopScheme.visibility = View.GONE
        binding.layoutTopScheme.clLoadingView.visibility = View.GONE
        binding.layoutTopScheme.loadingTopScheme.smoothToHide()

        // A server body is shown raw as the snack text, and a missing connection shows the
        // no-internet text. Other failures, such as timeouts, show nothing.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            val errorResponse = String(error.networkResponse.data)
            val responseError = VolleyError(errorResponse)
            try {
                UtilityKotlin.onSnackFailure(
                    binding.layoutTopScheme.rvReturnFilter,
                    responseError.message.toString(),
                    this
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else if (error is NoConnectionError) {
            UtilityKotlin.onSnackFailure(
                binding.layoutTopScheme.rvReturnFilter, resources.getString(
                    R.string.no_internet
                ), this
            )
        }
    }

    /**
     * Fetches the objective list, sorted by objective name in ascending order. The endpoint
     * follows a three-way choice: open data when logged out, broker data for a broker without a
     * selected client, and otherwise the objective endpoint with the selected user. The host is
     * the broker domain, or the demo host when none is saved.
     */
    private fun callTopSchemeObjectiveApi() {
        var url: String
        url = if (TextUtils.isEmpty(mSession.userBrokerDomain)) {
            if (!mSession.hasLoging) {
                "https://demo" + mSession.hostingPath + Config.GET_TOP_SCHEME_OPEN_OBJ_DATA + "?orderBy=objective&orderByDesc=false&columnName=objectiveName"
            } else if (mSession.loginType == "broker" && AppApplication.mJsonObjectClient.length() == 0) {
                "https://demo" + mSession.hostingPath + Config.GET_TOP_SCHEME_BROKER_OBJ_DATA + "?orderBy=objective&orderByDesc=false&columnName=objectiveName"
            } else {
                "https://demo" + mSession.hostingPath + Config.GET_TOP_SCHEME_OBJ_DATA + "?orderBy=objective&orderByDesc=false&columnName=objectiveName&selectedUser=" + Utils.getSelectedUserObject(
                    mSession
                )
            }
        } else {
            if (!mSession.hasLoging) {
                "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.GET_TOP_SCHEME_OPEN_OBJ_DATA + "?orderBy=objective&orderByDesc=false&columnName=objectiveName"
            } else if (mSession.loginType == "broker" && AppApplication.mJsonObjectClient.length() == 0) {
                "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.GET_TOP_SCHEME_BROKER_OBJ_DATA + "?orderBy=objective&orderByDesc=false&columnName=objectiveName"
            } else {
                "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.GET_TOP_SCHEME_OBJ_DATA + "?orderBy=objective&orderByDesc=false&columnName=objectiveName&selectedUser=" + Utils.getSelectedUserObject(
                    mSession
                )
            }
        }

        val stringRequest = object : StringRequest(
            Request.Method.GET, url,
            Response.Listener<String> { response ->
                try {
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.optInt("status")
                    // On success the whole response is kept. Only top-SIP mode builds the dropdown
                    // from it now; the other mode hands it to the filter sheet when the button is
                    // tapped.
                    if (status == 0) {
                        mCategoryList = jsonObject
                        if(mToolBarTitile==getString(R.string.dashboard_top_sip_title)) {
                            // setCategoryFilterUi can throw JSONException for a row without
                            // "objective". The catch below then skips the logging call that
                            // follows.
                            setCategoryFilterUi(mCategoryList)
                        }
                    } else {
                        // A failed status empties the stored list, so the filter sheet opens with
                        // no objectives.
                        mCategoryList = JSONObject()
                        UtilityKotlin.onSnackFailure(
                            binding.layoutTopScheme.rvReturnFilter,
                            jsonObject.optString("message"),
                            this@TopSchemeActivity
                        )
                    }
                    insertApiData(
                        url, "GET REQUEST URL", jsonObject.toString(),
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_TOP_SCHEME_OBJ_DATA
                    )
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { volleyError ->
                mCategoryList = JSONObject()
                // On any network error the stored list is emptied first. A body is then shown raw,
                // and a missing connection shows the no-internet text.
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    val mError = VolleyError(String(volleyError.networkResponse.data))
                    try {
                        UtilityKotlin.onSnackFailure(
                            binding.layoutTopScheme.rvReturnFilter,
                            mError.message.toString(),
                            this@TopSchemeActivity
                        )
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (volleyError is NoConnectionError) {
                    UtilityKotlin.onSnackFailure(
                        binding.layoutTopScheme.rvReturnFilter,
                        resources.getString(R.string.no_internet),
                        this@TopSchemeActivity
                    )
                }
            }
        ) {

            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Authorization"] = "Bearer " + "mSession.dateFormat"
                return headers
            }
        }

        // Volley calls retry() after a timeout or a 401, which here raises the session-expired
        // dialog; it then gives up.
        stringRequest.retryPolicy = object : RetryPolicy {
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                        this@TopSchemeActivity, getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                }
                // Volley tries no more: the error goes on to the error listener.
                throw error
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            override fun getCurrentTimeout(): Int {
                return 50000
            }
        }

        // No tag is set, so the list request's cancelAll never cancels this lookup.
        mRequestQueue.add(stringRequest)
    }

    /**
     * Builds the top-SIP category dropdown: "All" first, then each objective name in response
     * order, with the matching rows kept in mCatList.
     */
    @Throws(JSONException::class)
    private fun setCategoryFilterUi(mCategoryList: JSONObject) {
        val mArrayList: ArrayList<String> = ArrayList()
        mArrayList.add(0, "All")
        if (mCategoryList.has("result")) {
            val mJsonArrayDataBencmark = mCategoryList.getJSONArray("result")
            for (k in 0 until mJsonArrayDataBencmark.length()) {
                val mJsonObjectList = mJsonArrayDataBencmark.getJSONObject(k)
                mCatList.add(mJsonObjectList)
                mArrayList.add(mJsonObjectList.getString("objective"))
            }
        }
        val adapter = ArrayAdapter(this, R.layout.list_item, mArrayList)
        binding.layoutTopScheme.atCategory.setAdapter(adapter)
        binding.layoutTopScheme.atCategory.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val msCategory = parent.getItemAtPosition(position) as String
                // The pick is matched by label text. Example: rows "Debt" and "Equity" give the
                // labels ["All","Debt","Equity"]; picking "Equity" matches m = 2 and reads
                // mCatList[1]. With duplicate names, the first match wins.
                if (msCategory != "All") {
                    for (m in 0 until mArrayList.size) {
                        if (mArrayList[m].equals(msCategory)) {
                            mSelectedCatName = mArrayList[m]
                            // mArrayList starts with "All", so its indices are one ahead of mCatList
                            val mJsonObjectSelectedCatId =
                                mCatList[m - 1]
                            // Only mObjId changes; the chips, mObjectiveName and the filter sheet
                            // keep their state. Each pick reloads page 1.
                            mObjId = mJsonObjectSelectedCatId.optString("objectiveid")
                            mCurrentPageNo=1
                            Utils.hideKeyboard(this)
                            callTopSchemeApi(mSearchTopScheme, mCurrentPageNo,mSelectedReturn)
                            break
                        }
                    }
                }
                else
                {
                    // "All" drops the objective filter and reloads page 1 with the current search
                    // and period.
                    mCurrentPageNo=1
                    mObjId = ""
                    Utils.hideKeyboard(this)
                    callTopSchemeApi(mSearchTopScheme, mCurrentPageNo,mSelectedReturn)
                }


            }
    }

    /**
     * Fetches the fund list sorted by name in ascending order, using the same endpoint choice and
     * host fallback as the objective lookup.
     */
    private fun callTopSchemeFundApi() {
        val url: String
        if (!TextUtils.isEmpty(mSession.userBrokerDomain)) {
            url = when {
                !mSession.hasLoging -> {
                    ("https://" + mSession.userBrokerDomain + mSession.hostingPath
                            + Config.GET_TOP_SCHEME_OPEN_FUND_DATA
                            + "?orderBy=name&orderByDesc=false")
                }
                mSession.loginType == "broker" && AppApplication.mJsonObjectClient.length()== 0 -> {
                    ("https://" + mSession.userBrokerDomain + mSession.hostingPath
                            + Config.GET_TOP_SCHEME_BROKER_FUND_DATA
                            + "?orderBy=name&orderByDesc=false")
                }
                else -> {
                    ("https://" + mSession.userBrokerDomain+ mSession.hostingPath
                            + Config.GET_TOP_SCHEME_FUND_DATA
                            + "?orderBy=name&orderByDesc=false&selectedUser="
                            + Utils.getSelectedUserObject(mSession))
                }
            }
        } else {
            url = if (!mSession.hasLoging) {
                ("https://demo" + mSession.hostingPath
                        + Config.GET_TOP_SCHEME_OPEN_FUND_DATA
                        + "?orderBy=name&orderByDesc=false")
            } else if (mSession.loginType == "broker" && AppApplication.mJsonObjectClient.length()== 0) {
                ("https://demo" + mSession.hostingPath
                        + Config.GET_TOP_SCHEME_BROKER_FUND_DATA
                        + "?orderBy=name&orderByDesc=false")
            } else {
                ("https://demo" + mSession.hostingPath
                        + Config.GET_TOP_SCHEME_FUND_DATA
                        + "?orderBy=name&orderByDesc=false&selectedUser="
                        + Utils.getSelectedUserObject(mSession))
            }
        }

        // The fund response is logged under the fund endpoint name before its status is checked.
        val stringRequest = TopSchemeStringRequest(url, this, Response.Listener { response ->
            try {

                val jsonObject = JSONObject(response)
                insertApiData(
                        url,
                        "GET REQUEST URL",
                        jsonObject.toString(),
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_TOP_SCHEME_FUND_DATA
                )

                if (jsonObject.optInt("status") == 0) {

                    val mJSONObject = jsonObject.optJSONObject("result")
                    if (mJSONObject != null) {
                        // Unlike the objective lookup, only the inner "result" object is stored. A
                        // success with no "result" leaves the previous value in place.
                        mFundListObj = mJSONObject
                    }

                } else {
                    // A failed status empties the fund data, so the filter sheet opens with no
                    // funds.
                    mFundListObj = JSONObject()
                    UtilityKotlin.onSnackFailure(binding.layoutTopScheme.rvReturnFilter, jsonObject.optString("message"), this)
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            mFundListObj = JSONObject()
            // On any network error the fund data is emptied first. A body is shown raw, and only a
            // missing connection shows the no-internet text.
            if (error.networkResponse != null && error.networkResponse.data != null) {

                val jsonError = String(error.networkResponse.data)
                val mSchemeError = VolleyError(jsonError)

                try {
                    UtilityKotlin.onSnackFailure(binding.layoutTopScheme.rvReturnFilter, mSchemeError.message.toString(), this)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                if (error is NoConnectionError) {
                    UtilityKotlin.onSnackFailure(binding.layoutTopScheme.rvReturnFilter, resources.getString(R.string.no_internet), this)
                }
            }
        })


        // Same policy as the list request: a 50-second timeout, the session-expired dialog on a
        // 401, and no retry.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    val application = application as AppApplication
                    application.showCommonDailog(this@TopSchemeActivity, getString(R.string.txt_session_expired)
                            , getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                }
                // Volley tries no more: the error goes on to the error listener.
                throw error
            }
        }
        mRequestQueue.add(stringRequest)
    }

    /**
     * Asks a logged-out user to log in. It reuses the fact-sheet dialog layout with new texts and
     * a transparent window.
     */
    fun showLoginDialog(context: Context) {
        val builder = AlertDialog.Builder(context)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_factsheet_pdf, null)
        builder.setView(dialogView)
        val dialog = builder.create()
        val headerTitle = dialogView.findViewById<TextView>(R.id.textView28)
        headerTitle.text = getString(R.string.alert)
        val txtno = dialogView.findViewById<TextView>(R.id.textView31)
        txtno.text = getString(R.string.txt_cancel)
        val txtyes = dialogView.findViewById<TextView>(R.id.textView36)
        txtyes.text = getString(R.string.login)
        val msgTitle = dialogView.findViewById<TextView>(R.id.textView30)
        msgTitle.text = getString(R.string.login_dailog_msg)
        val imgLogo = dialogView.findViewById<ImageView>(R.id.imageView15)
        imgLogo.setImageResource(R.mipmap.logout)
        headerTitle.isSelected = true
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        txtno.setOnClickListener { dialog.dismiss() }
        txtyes.setOnClickListener {
            // The login screen depends on the app_name string resource, compared without case
            // against a fixed name: a match opens LoginActivity, and anything else opens
            // DomainActivity.
            if (!getString(com.wang.avi.R.string.app_name).equals("Mint", ignoreCase = true)) {
                startActivity(Intent(this@TopSchemeActivity, DomainActivity::class.java))
            } else {
                startActivity(Intent(this@TopSchemeActivity, LoginActivity::class.java))
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Opens the fact sheet with the scheme id from Utils, a display name and the whole row as a
     * JSON string.
     */
    override fun onTopSchemeNameClick(mSchemeObj: JSONObject) {
        val schemeId = Utils.getSchemeIdFromAll(mSchemeObj)
        mBundle.putString("schemeId", schemeId)
        // Rows with "schemeGroupName" show that name; others fall back to "schemeName", which is
        // empty when absent.
        if (mSchemeObj.has("schemeGroupName"))
            mBundle.putString("SchemeName", mSchemeObj.optString("schemeGroupName"))
        else
            mBundle.putString("SchemeName", mSchemeObj.optString("schemeName"))
        mBundle.putString("schemeObj",mSchemeObj.toString())

        val intent = Intent(this@TopSchemeActivity, FactSheetActivity::class.java)
        intent.putExtras(mBundle)
        startActivity(intent)
    }

    /************ CallClientInfo Api *****************/

    fun callClientInfoApi() {
        // The progress dialog is indeterminate and not cancelable, so it blocks the screen until a
        // callback dismisses it.
        val clientInfoDialog = ProgressDialog.show(this, null, null, true, false)
        clientInfoDialog.setContentView(R.layout.progress_layout)
        clientInfoDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        var url = ""
        try {
            val jsonObject = JSONObject()
            // A logged-in broker acts for the selected client; anyone else uses the session's own
            // uid.
            val uid = when {
                mSession.hasLoging && mSession.loginType == "broker" -> AppApplication.mJsonObjectClient.optString("uid")
                else -> mSession.uid
            }
            jsonObject.put("uid", uid)
            url = "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.GET_CLIENT_INFO_API + "?investorUid=" + uid + "&selectedUser=" + Utils.getSelectedUserObject(mSession)
        } catch (e: Exception) {
            if (!isFinishing) {
                if (clientInfoDialog.isShowing) clientInfoDialog.dismiss()
            }
        }
        val finalUrl = url
        val listener = Response.Listener<String> { s ->
            clientInfoDialog.dismiss()
            insertApiData(
                finalUrl,
                "GET API CONTAINS REQUEST IN URL",
                s!!,
                TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                Config.GET_CLIENT_INFO_API
            )
            try {
                val jsonObject = JSONObject(s)
                val resultData = jsonObject.optJSONObject("result")
                if (jsonObject.optInt("status") == 0) {
                    if (resultData != null) {
                        // The app id is saved to the session before routing. The same id and the
                        // result object then go to the exchange-specific lookup, which shows its
                        // own progress dialog.
                        mSession.appId = resultData.optString("appid")
                        // 1 = NSE (IIN), 2 = BSE (UCC), anything else = MFU (CAN)
                        if (mSession.exchangeNseBseMfu == "1") {
                            callAppIInApi(resultData.optString("appid"), resultData)
                        } else if (mSession.exchangeNseBseMfu == "2") {
                            callBseAppUccApi(resultData.optString("appid"), resultData)
                        } else {
                            callMfuCanApi(resultData.optString("appid"), resultData)
                        }
                    }
                } else {
                    Toast.makeText(this, jsonObject.optString("message"), Toast.LENGTH_LONG).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        val errorListener = Response.ErrorListener { volleyError: VolleyError ->
            clientInfoDialog.dismiss()
            if (!isFinishing && clientInfoDialog.isShowing) {
                clientInfoDialog.dismiss()
            }
            // A body is parsed as JSON and its "error" field is shown; a body that is not JSON is
            // only printed. A missing connection shows the no-internet toast.
            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                val error = VolleyError(String(volleyError.networkResponse.data, Charsets.UTF_8))
                try {
                    val jsonObject = JSONObject(error.message)
                    Toast.makeText(this, jsonObject.optString("error"), Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (volleyError is NoConnectionError) {
                Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        }
        // This request sends only a Content-Type header; the NSE and BSE lookups below do the
        // same.
        val stringRequest: StringRequest = object : StringRequest(Request.Method.GET, url, listener, errorListener) {
            override fun getHeaders(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["Content-Type"] = "application/json; charset=utf-8"
                return params
            }
        }
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    val application = application as AppApplication
                    application.showCommonDailog(
                        this@TopSchemeActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                }
                // Volley tries no more: the error goes on to the error listener.
                throw error
            }
        }
        mRequestQueue.add(stringRequest)
    }

    /**
     * Looks up records by app id for the NSE flow and routes by how many come back. More than one
     * opens the user picker with the whole response, one opens onboarding with that record, and
     * none opens onboarding with the client info passed in from callClientInfoApi.
     */
    fun callAppIInApi(mAppId: String, mClientInfo: JSONObject) {
        val clientInfoDialog = ProgressDialog.show(this, null, null, true, false)
        clientInfoDialog!!.setContentView(R.layout.progress_layout)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Objects.requireNonNull(clientInfoDialog.window)?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val url =
            "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.GET_IIN_BY_APP_ID_API + "?appid=" + mAppId + "&type=0&selectedUser=" + Utils.getSelectedUserObject(
                mSession
            )
        val listener = Response.Listener<String> { s ->
            clientInfoDialog.dismiss()
            insertApiData(
                url,
                "GET API CONTAINS REQUEST IN URL",
                s!!,
                TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                Config.GET_IIN_BY_APP_ID_API
            )
            try {
                val jsonObject = JSONObject(s)
                val resultArray = jsonObject.optJSONArray("result")
                if (jsonObject.optInt("status") == 0) {
                    if (resultArray != null && resultArray.length() > 1) {
                        val intent = Intent(this, SelectOnBoardingUserActivity::class.java)
                        intent.putExtra("result", jsonObject.toString())
                        intent.putExtra("domain_name", mSession.userBrokerDomain)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this, OnBoardingActivity::class.java)
                        if (resultArray != null && resultArray.length() > 0) {
                            intent.putExtra("result", resultArray.opt(0).toString())
                        } else {
                            intent.putExtra("result", mClientInfo.toString())
                        }
                        intent.putExtra("domain_name", mSession.userBrokerDomain)
                        // Only this NSE path adds the "normal" route extra; the BSE and MFU paths
                        // leave it out.
                        intent.putExtra("route", "normal")
                        startActivity(intent)
                    }
                } else {
                    Toast.makeText(this, jsonObject.optString("message"), Toast.LENGTH_LONG).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // Dismisses the dialog only while the screen is alive and the dialog still shows. It then
        // reports the error the same way callClientInfoApi does.
        val errorListener = Response.ErrorListener { volleyError: VolleyError ->
            if (!isFinishing && clientInfoDialog != null && clientInfoDialog.isShowing) {
                clientInfoDialog.dismiss()
            }
            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                val error = VolleyError(String(volleyError.networkResponse.data, Charsets.UTF_8))
                try {
                    val jsonObject = JSONObject(error.message)
                    Toast.makeText(this, jsonObject.optString("error"), Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (volleyError is NoConnectionError) {
                Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        }
        val stringRequest: StringRequest = object : StringRequest(Request.Method.GET, url, listener, errorListener) {
            override fun getHeaders(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["Content-Type"] = "application/json; charset=utf-8"
                return params
            }
        }
        // This policy has the same shape as the one in callClientInfoApi, but retry() raises no
        // dialog on a 401.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // Volley tries no more: the error goes on to the error listener.
                throw error
            }
        }
        mRequestQueue.add(stringRequest)
    }

    /**
     * BSE counterpart of callAppIInApi. Its URL carries the type and the selected user, and both
     * callbacks go to the companion helpers, which receive this activity as a parameter.
     */
    fun callBseAppUccApi(mAppId: String?, mClientInfo: JSONObject) {
        val clientInfoDialog = ProgressDialog.show(this, null, null, true, false)
        clientInfoDialog.setContentView(R.layout.progress_layout)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Objects.requireNonNull(clientInfoDialog.window)?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val url = "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.BSE_GET_UCC_BY_APP_ID_API + "?type=0&selectedUser=" + Utils.getSelectedUserObject(mSession)
        val listener = Response.Listener<String> { s -> handleBseUccResponse(clientInfoDialog, this, url, mClientInfo, s) }
        val errorListener = Response.ErrorListener { volleyError -> handleBseUccError(this, clientInfoDialog, volleyError) }
        val stringRequest: StringRequest = object : StringRequest(Request.Method.GET, url, listener, errorListener) {
            override fun getHeaders(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["Content-Type"] = "application/json; charset=utf-8"
                return params
            }
        }
        // Same policy as callAppIInApi: a 50-second timeout and a retry() that gives up at once.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // Volley tries no more: the error goes on to the error listener.
                throw error
            }
        }
        mRequestQueue.add(stringRequest)
    }

    /**
     * MFU counterpart of callAppIInApi. It routes to the user picker or to onboarding by result
     * count in the same way, but logs nothing and sends language, exchange type and selected user
     * as headers.
     */
    fun callMfuCanApi(mAppId: String?, mClientInfo: JSONObject) {

        val dialog = ProgressDialog.show(this, null, null, true, false)
        dialog.setContentView(R.layout.progress_layout)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
            Objects.requireNonNull(dialog.window)?.setBackgroundDrawable(colorDrawable)
        }

        val url = ("https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.MFU_GET_CAN_BY_APP_ID_API +
                "?type=0&selectedUser=" + Utils.getSelectedUserObject(mSession))

        val activity = this
        val stringRequest = object : StringRequest(Request.Method.GET, url, Response.Listener { response ->
            dialog.dismiss()
            try {
                val jsonObject = JSONObject(response)
                val mResultArray = jsonObject.optJSONArray("result")
                val mStatus = jsonObject.optInt("status")
                if (mStatus == 0) {
                    if (mResultArray != null && mResultArray.length() > 1) {
                        val resultIntent = Intent(activity, SelectOnBoardingUserActivity::class.java)
                        resultIntent.putExtra("result", jsonObject.toString())
                        resultIntent.putExtra("domain_name", activity.mSession.userBrokerDomain)
                        activity.startActivity(resultIntent)
                    } else {
                        val resultIntent = Intent(activity, OnBoardingActivity::class.java)
                        if (mResultArray != null && mResultArray.length() > 0)
                            resultIntent.putExtra("result", mResultArray.opt(0).toString())
                        else
                            resultIntent.putExtra("result", mClientInfo.toString())
                        resultIntent.putExtra("domain_name", activity.mSession.userBrokerDomain)
                        activity.startActivity(resultIntent)
                    }
                } else {
                    Toast.makeText(activity, jsonObject.optString("message"), Toast.LENGTH_LONG).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }, Response.ErrorListener { volleyError ->
            if (!activity.isFinishing && dialog.isShowing) {
                dialog.dismiss()
            }
            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                val error = String(volleyError.networkResponse.data)
                val volleyError = VolleyError(error)
                try {
                    val message = volleyError.message
                    val jsonObject = JSONObject(message)
                    Toast.makeText(activity, jsonObject.optString("error"), Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            } else {
                // Any error without a body shows the no-internet text, whether or not it is a
                // connection error.
                if (volleyError is NoConnectionError) {
                    Toast.makeText(activity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(activity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
                }
            }
        }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers.put(Config.ACCEPT_LANGUAGE, Utils.getLanguage(activity))
                headers.put(Config.EX_TYPE, AppApplication.sExchangeType)
                headers.put(Config.SELECTED_USER_INFO, Utils.getSelectedUserObject(mSession))
                return headers
            }
        }
        // Unlike the other calls, this one uses Volley's default policy scaled up. The first try
        // gets 2,500 ms × 15 = 37,500 ms, and there is one retry, whose timeout the backoff
        // multiplier of 1 doubles to 75,000 ms.
        stringRequest.retryPolicy = object : DefaultRetryPolicy(
            DefaultRetryPolicy.DEFAULT_TIMEOUT_MS * 15, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) {}
        mRequestQueue.add(stringRequest)
    }

    override fun onItemClick(position: Int, mJsonData: JSONObject?) {

    }

    /**
     * Handles the buy action. A logged-out user gets the login dialog; otherwise the bundle is
     * filled as for a fact-sheet tap, and the exchange flow code picks the next screen.
     */
    override fun onByClick(mSchemeObj: JSONObject) {
        if (mSession.hasLoging)
        {
            // Get scheme id from scheme object
            val mSchemeId = Utils.getSchemeIdFromAll(mSchemeObj)
            mBundle.putString("schemeId", mSchemeId)

            if (mSchemeObj.has("schemeGroupName")) {
                mBundle.putString("SchemeName", mSchemeObj.optString("schemeGroupName"))

            } else {
                mBundle.putString("SchemeName", mSchemeObj.optString("schemeName"))
            }


            mBundle.putString("schemeObj", mSchemeObj.toString())
            var mMFUserFlow: String? = ""

            // The flow code comes from the session. With several exchanges it is the app-wide
            // exchange type, falling back to the session exchange when that is empty. Otherwise it
            // is the first opted exchange in the order NSE "1", BSE "2", MFU "3". With none opted
            // it stays empty, and no branch below runs.
            if (mSession.hasMultiExchange) {
                mMFUserFlow = AppApplication.sExchangeType
                if (mMFUserFlow.equals("")) {
                    mMFUserFlow = mSession.exchangeNseBseMfu
                }
            } else if (mSession.hasNseOpted) {
                mMFUserFlow = "1"
            } else if (mSession.hasBseOpted) {
                mMFUserFlow = "2"
            } else if (mSession.hasMfuOpted) {
                mMFUserFlow = "3"

            }

            // "0" blocks profile creation with a toast, and "1" and "3" open the NSE or MFU
            // profile screen with the top-scheme route. "2" goes through callClientInfoApi for a
            // lead, and otherwise opens the BSE profile screen.
            when (mMFUserFlow) {
                "0" -> {
                    Toast.makeText(this, "Profile Creation not allowed. Please contact Administrator", Toast.LENGTH_SHORT).show()
                }
                "1" -> {
                    val mIntent = Intent(this, NseProfileActivity::class.java)
                    mBundle.putString("type", "investmentProfile")
                    mBundle.putString("transactionRoute", "topScheme")
                    mBundle.putString("schemeObj", mSchemeObj.toString())
                    mIntent.putExtras(mBundle)
                    startActivity(mIntent)
                }
                "2" -> if (mSession.lead.equals("1", true)) {
                    // A BSE lead first fetches client info; that response chain ends in onboarding
                    // rather than in a profile screen.
                    callClientInfoApi()
                } else {
                    val mIntent = Intent(this, BseProfileActivity::class.java)
                    mBundle.putString("type", "investmentProfile")
                    mBundle.putString("transactionRoute", "topScheme")
                    mBundle.putString("schemeObj", mSchemeObj.toString())
                    mIntent.putExtras(mBundle)
                    startActivity(mIntent)
                }
                "3" -> {
                    val mIntent = Intent(this, MfuProfileActivity::class.java)
                    mBundle.putString("type", "investmentProfile")
                    mBundle.putString("transactionRoute", "topScheme")
                    mBundle.putString("schemeObj", mSchemeObj.toString())
                    mIntent.putExtras(mBundle)
                    startActivity(mIntent)
                }
            }

        }
        else{
            showLoginDialog(this)
        }

    }

    override fun onAddFavClick(mJObject: JSONObject?) {
        // Not implemented
        TODO("Not yet implemented")
    }

    /**
     * Receives the filter sheet's picks: objective id and name, fund id and name. All four replace
     * the current values, the chips redraw, and the list reloads from page 1 with the current
     * search and period.
     */
    override fun onCategoryClick(returnChosenCategory: String, mObjectiveNameSelected: String,returnChosenFund: String, mFundNameSelected: String, mFundP: String) {
        mObjId = returnChosenCategory
        mObjectiveName = mObjectiveNameSelected
        mFundId = returnChosenFund
        mFundName = mFundNameSelected
        filterSelectedUi()
        mCurrentPageNo = 1
        callTopSchemeApi(mSearchTopScheme, mCurrentPageNo, mSelectedReturn)
    }

    /**
     * Helpers for the BSE lookup; they take the activity explicitly instead of reading it from an
     * instance.
     */
    companion object {



        //    Start BSE
        private fun handleBseUccResponse(dialog: ProgressDialog, activity: TopSchemeActivity, url: String, mClientInfo: JSONObject, response: String?) {
            // The dialog is dismissed first, so it closes whatever the body holds; the body is
            // then logged under the BSE endpoint name.
            dialog.dismiss()

            val mCurrentTime1 = TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis())
            activity.insertApiData(
                url,
                "GET API CONTAINS REQUEST IN URL",
                response!!,
                mCurrentTime1,
                Config.BSE_GET_UCC_BY_APP_ID_API
            )

            try {
                val jsonObject = JSONObject(response)
                val mResultArray = jsonObject.optJSONArray("result")
                val mStatus = jsonObject.optInt("status")
                if (mStatus == 0) {
                    // More than one record opens the user picker with the whole response; exactly
                    // one opens onboarding with that record.
                    if (mResultArray != null && mResultArray.length() > 1) {
                        val resultIntent = Intent(activity, SelectOnBoardingUserActivity::class.java)
                        resultIntent.putExtra("result", jsonObject.toString())
                        resultIntent.putExtra("domain_name", activity.mSession.userBrokerDomain)
                        activity.startActivity(resultIntent)
                    } else {
                        val resultIntent = Intent(activity, OnBoardingActivity::class.java)
                        if (mResultArray != null && mResultArray.length() > 0) {
                            resultIntent.putExtra("result", mResultArray.opt(0).toString())
                        } else {
                            // With no records, "stepNo" is removed from the client info before it
                            // goes to onboarding, together with a false "bseID" flag. This changes
                            // the object that callClientInfoApi passed in.
                            mClientInfo.remove("stepNo")
                            resultIntent.putExtra("result", mClientInfo.toString())
                            resultIntent.putExtra("bseID", false)
                        }
                        resultIntent.putExtra("domain_name", activity.mSession.userBrokerDomain)

                        activity.startActivity(resultIntent)
                    }
                } else {
                    Toast.makeText(activity, jsonObject.optString("message"), Toast.LENGTH_LONG).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        /**
         * Mirrors callAppIInApi's error handling: a body's "error" field becomes the toast, and
         * any error without a body shows the no-internet text.
         */
        private fun handleBseUccError(activity: TopSchemeActivity, dialog: ProgressDialog, volleyError: VolleyError) {
            if (!activity.isFinishing && dialog.isShowing) {
                dialog.dismiss()
            }

            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                val error = String(volleyError.networkResponse.data)
                val volleyError = VolleyError(error)
                try {
                    val message = volleyError.message
                    val jsonObject = JSONObject(message)
                    Toast.makeText(activity, jsonObject.optString("error"), Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            } else {
                if (volleyError is NoConnectionError) {
                    Toast.makeText(activity, activity.resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(activity, activity.resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
                }
            }
        }

    }

}
