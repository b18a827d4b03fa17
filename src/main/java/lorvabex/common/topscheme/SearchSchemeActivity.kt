/*
 * Runs a scheme search screen: each change to the typed query sends a search for page 1 of up to
 * 20 schemes, sorted by mSelectedReturn descending, and the answer fills the list. Which
 * exchange's schemes are asked for is fixed once by initializer, from the session, and sent as
 * three boolean filters. The endpoint and host come from the session's broker domain and login
 * state, and a request queue tagged with the activity keeps only the latest search alive. Tapping
 * a row or its name opens the fact sheet, while the buy action opens an exchange-specific profile
 * screen, or a login prompt for guests.
 */
package lorvabex.common.topscheme

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.NoConnectionError
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.enrichwisewealth.R
import com.iw.enrichwisewealth.databinding.ActivitySearchSchemeBinding

import lorvabex.activity.AppApplication
import lorvabex.activity.DomainActivity
import lorvabex.activity.LoginActivity
import lorvabex.common.allprofiles.BseProfileActivity
import lorvabex.common.allprofiles.MfuProfileActivity
import lorvabex.common.allprofiles.NseProfileActivity
import lorvabex.common.factsheet.FactSheetActivity
import lorvabex.common.topscheme.adapter.SearchSchemeAdapter
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.Utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as the adapter's click listener, so row, name, buy and favourite taps on the list arrive
 * here.
 */
class SearchSchemeActivity : AppCompatActivity(), SearchSchemeAdapter.OnTopSchemeClickListener {

    private lateinit var binding: ActivitySearchSchemeBinding

    lateinit var mSession :AppSession
    private var searchView: SearchView? = null
    /**
     * Sent as orderBy on every request and handed to the adapter with each result list; nothing in
     * this class changes it from "1Year".
     */
    private var mSelectedReturn: String = "1Year"
    /**
     * Sent unchanged as the objectiveid filter; no code in this class assigns it.
     */
    private var mObjId: String = ""
    /**
     * Sent unchanged as the fundid filter; no code in this class assigns it.
     */
    private var mFundId: String = ""
    var mRequestCount: Int = 0
    private lateinit var mSchemeAdapter: SearchSchemeAdapter
    /**
     * Holds the last non-empty query text that started a search.
     */
    private var mSearchTopScheme: String = ""
    /**
     * Set by initializer from the chosen exchange and sent as the hasNseCode filter; at most one
     * of these three flags is true.
     */
    private var hasNse:Boolean = false
    private var hasMfu:Boolean = false
    private var hasBse:Boolean = false

    //    pagination
    private var mCurrentPageNo = 1
    private var loading = false
    /**
     * One Bundle shared by all click handlers, so keys written by one tap, such as type and
     * transactionRoute from onByClick, are still present when a later tap opens another screen.
     */
    private lateinit var mBundle: Bundle
    /** One queue for all of this screen's searches, stopped when the screen is destroyed. */
    private lateinit var mRequestQueue: RequestQueue


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_search_scheme)
        // The queue must exist before the options menu is built, because the query listener sends
        // searches through it.
        mRequestQueue = Volley.newRequestQueue(this)
        // Sets mSession and the exchange flags, both of which callTopSchemeApi reads for every
        // search.
        initializer()
        setTopSchemeAdapter(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
    }

    override fun onDestroy() {
        mRequestQueue.stop()
        super.onDestroy()
    }

    private fun setTopSchemeAdapter(mLayoutManager: LinearLayoutManager) {
        // The adapter starts empty; rows only appear through updateList when a response arrives.
        mSchemeAdapter = SearchSchemeAdapter(this, ArrayList(), this)
        binding.rvScheme.layoutManager = mLayoutManager
        binding.rvScheme.adapter = mSchemeAdapter
    }

    /**
     * Builds the filter array, picks the endpoint from session state, and queues one request whose
     * listeners hide the placeholder and refill the list.
     */
    private fun callTopSchemeApi(mSchemeName: String, page: Int, mSelectedReturnChosen: String){
        // Records the page being requested; the search listener always passes 1.
        mCurrentPageNo = page

        val mRatioObject = JSONObject()
        val mSchemeNameLikeObject = JSONObject()
        val mNseCodeObject = JSONObject()
        val mBseCodeObject = JSONObject()
        val mMFUCodeObject = JSONObject()
        val mObjectiveObject = JSONObject()
        val mFundObject = JSONObject()
        // Filters go out in a fixed order: ratio, schemeNameLike, objectiveid, fundid, hasNseCode,
        // hasBseCode, hasMfuCode. The array is appended to the URL as its encoded JSON text.
        val mJsonArray = JSONArray()
        // ratio goes as the string "false", while the three exchange flags go as JSON booleans,
        // for example {"hasNseCode":true}.
        mRatioObject.put("ratio", "false")
        mNseCodeObject.put("hasNseCode", hasNse)
        mBseCodeObject.put("hasBseCode", hasBse)
        mMFUCodeObject.put("hasMfuCode", hasMfu)
        mSchemeNameLikeObject.put("schemeNameLike", mSchemeName)
        mObjectiveObject.put("objectiveid", mObjId)
        mFundObject.put("fundid", mFundId)
        mJsonArray.put(mRatioObject)
        mJsonArray.put(mSchemeNameLikeObject)
        mJsonArray.put(mObjectiveObject)
        mJsonArray.put(mFundObject)
        mJsonArray.put(mNseCodeObject)
        mJsonArray.put(mBseCodeObject)
        mJsonArray.put(mMFUCodeObject)
        // The filters go URL-encoded, so typed text with spaces or "&" reaches the server whole.
        val mFilters = Uri.encode(mJsonArray.toString())
        if (page > 1) binding.shimmerViewContainerTopScheme.stopShimmer() else binding.shimmerViewContainerTopScheme.startShimmer()
        // The placeholder is made visible, and animated, only for page 1, so a later page leaves
        // the current list on screen.
        binding.shimmerViewContainerTopScheme.visibility = if (page > 1) View.GONE else View.VISIBLE

        // Host and endpoint come from two checks: a non-empty broker domain or the fixed "demo"
        // host, then guest, broker or other logged-in user.
        var url = ""
            if (!TextUtils.isEmpty(mSession.getUserBrokerDomain())) {
                // Guests get the open-data endpoint, which also takes the domain as a query
                // parameter; the logged-in branches send no domain parameter.
                if (!mSession.hasLoging) {
                    url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TOP_SCHEME_OPEN_DATA +
                            "?domain=" + mSession.getUserBrokerDomain() +
                            "&currentPage=" + page +
                            "&pageSize=20" +
                            "&orderBy=" + mSelectedReturnChosen +
                            "&orderByDesc=true" +
                            "&filters=" + mFilters
                } else if (mSession.getLoginType() == "broker")
                    // Broker logins use the broker endpoint, with the same paging, sort and filter
                    // parameters but no selectedUser.
                    url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TOP_SCHEME_BROKER_DATA +
                            "?currentPage=" + page +
                            "&pageSize=20" +
                            "&orderBy=" + mSelectedReturnChosen +
                            "&orderByDesc=true" +
                            "&filters=" + mFilters
                else {
                    // Other logged-in users also send selectedUser, built from the session by
                    // Utils.getSelectedUserObject.
                    url = "https://" + mSession.getUserBrokerDomain() + mSession.getHostingPath() + Config.GET_TOP_SCHEME_DATA +
                            "?currentPage=" + page +
                            "&pageSize=20" +
                            "&orderBy=" + mSelectedReturnChosen +
                            "&orderByDesc=true" +
                            "&filters=" + mFilters +
                            "&selectedUser=" + Utils.getSelectedUserObject(mSession)
                }
            } else {
                if (!mSession.hasLoging) {
                    url = "https://demo" + mSession.getHostingPath() + Config.GET_TOP_SCHEME_OPEN_DATA +
                            "?domain=demo" +
                            "&currentPage=" + page +
                            "&pageSize=20" +
                            "&orderBy=" + mSelectedReturnChosen +
                            "&orderByDesc=true" +
                            "&filters=" + mFilters
                } else if (mSession.getLoginType() == "broker")
                    url = "https://demo" + mSession.getHostingPath() + Config.GET_TOP_SCHEME_BROKER_DATA +
                            "?currentPage=" + page +
                            "&pageSize=20" +
                            "&orderBy=" + mSelectedReturnChosen +
                            "&orderByDesc=true" +
                            "&filters=" + mFilters
                else {
                    url = "https://demo" + mSession.getHostingPath() + Config.GET_TOP_SCHEME_DATA +
                            "?currentPage=" + page +
                            "&pageSize=20" +
                            "&orderBy=" + mSelectedReturnChosen +
                            "&orderByDesc=true" +
                            "&filters=" + mFilters +
                            "&selectedUser=" + Utils.getSelectedUserObject(mSession)
                }
            }

        // The activity is passed along with the URL; response and error handling live in the two
        // listeners below.
        val mStringRequest: StringRequest = object : TopSchemeStringRequest(
                url,
                this@SearchSchemeActivity,
                Response.Listener { response ->
                    loading = false
                    binding.shimmerViewContainerTopScheme.stopShimmer()
                    binding.shimmerViewContainerTopScheme.visibility = View.GONE

                    val mSearchList: MutableList<JSONObject> = ArrayList()
                    try {
                        val mJobj = JSONObject(response)
                        // A status of 0 is taken as success; any other value, or a missing status,
                        // which optInt reads as 0, is handled differently.
                        if (mJobj.optInt("status") == 0) {
                            val jsonArray = mJobj.optJSONObject("result").optJSONArray("data")
                            // Each object in result.data becomes one row, so a data array of 20
                            // objects gives 20 rows and an empty array gives none.
                            if (jsonArray.length() > 0) {
                                for (i in 0 until jsonArray.length()) {
                                    val mObject = jsonArray.getJSONObject(i)
                                    mSearchList.add(mObject)
                                }
                            }
                        }else{
                            // The server's message is shown; the finally block then also shows the
                            // no-data message, since no rows were collected.
                            val mMsgValue = mJobj.optString("message")
                            UtilityKotlin.onSnackFailure(binding.rvScheme, mMsgValue, this@SearchSchemeActivity)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } finally {
                        // Runs after success, a failure status or a JSON parse error alike, so the
                        // adapter always receives this response's list, empty in the last two
                        // cases.
                        mSchemeAdapter.updateList(mSearchList, mSelectedReturn)
                        if (mSearchList.isEmpty()) {
                            val msg = getString(R.string.no_data_available)
                            UtilityKotlin.onSnackFailureWithoutAction(binding.rvScheme, msg, this@SearchSchemeActivity)
                        }
                    }
                }, Response.ErrorListener { volleyError ->
                binding.shimmerViewContainerTopScheme.stopShimmer()
                binding.shimmerViewContainerTopScheme.visibility = View.GONE
                // When the error carries a response body, that body, decoded as UTF-8, is shown to
                // the user as it stands.
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    try {
                        var errorText =
                                String(volleyError.networkResponse.data, charset("utf-8"))
                        // Wrapping the text in a VolleyError makes its message exactly the body
                        // text.
                        val error = VolleyError(errorText)
                        UtilityKotlin.onSnackFailure(binding.rvScheme, "${error.message}", this@SearchSchemeActivity)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (volleyError is NoConnectionError) {
                    val msg = this@SearchSchemeActivity.resources.getString(R.string.no_internet)
                    UtilityKotlin.onSnackFailure(binding.rvScheme, msg, this@SearchSchemeActivity)
                }
            }) {
        }
        mStringRequest.retryPolicy = object : RetryPolicy {
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 shows the app-wide session-expired dialog before the error reaches the
                // error listener.
                if (error.networkResponse?.statusCode == 401) {
                    val mAppApplication: AppApplication =
                            application as AppApplication
                    mAppApplication.showCommonDailog(this@SearchSchemeActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                }
                // Volley tries no more: the error goes on to the error listener.
                throw error
            }

            override fun getCurrentTimeout(): Int {
                // Each attempt may take up to 50 seconds before Volley reports a timeout.
                return 50000
            }

            // This count is only reported; since retry always throws, no second attempt is made.
            override fun getCurrentRetryCount(): Int {
                return 50000
            }
        }
        // A newer search cancels any older one still in flight, so a late answer can't replace it.
        mRequestQueue.cancelAll(this)
        // The tag is what lets cancelAll(this) find this request when the next search starts.
        mStringRequest.setTag(this)
        mRequestQueue.add(mStringRequest)
    }
     

    /**
     * Sets up the session, bundle and toolbar, then turns the chosen exchange into the three
     * filter flags; it runs once, so the flags hold for the life of the screen.
     */
    private fun initializer() {
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.search_hint)
        mToolbar.setTitleTextColor(Color.BLACK)
        supportActionBar?.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_grey_24dp))
        var mExchangeOpt = ""
        // With several exchanges enabled, the app-wide selection is used, falling back to the
        // session's stored exchange.
        if (mSession.hasMultiExchange) {
            mExchangeOpt = if (AppApplication.sExchangeType !== "") AppApplication.sExchangeType else mSession.getExchangeNseBseMfu()
        } else {
            // With a single exchange, the first opted one is chosen in the order NSE, BSE, MFU,
            // giving "1", "2" or "3".
            if (mSession.hasNseOpted) {
                mExchangeOpt = "1"
            } else if (mSession.hasBseOpted) {
                mExchangeOpt = "2"
            } else if (mSession.hasMfuOpted) {
                mExchangeOpt = "3"
            }
        }
        // Any value other than "1", "2" or "3" leaves all three flags at their declared false.
        when (mExchangeOpt) {
            "1" -> {
                hasNse = true
                hasBse = false
                hasMfu = false
            }
            "2" -> {
                hasNse = false
                hasBse = true
                hasMfu = false
            }
            "3" -> {
                hasNse = false
                hasBse = false
                hasMfu = true
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_scheme_search, menu)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchMenuItem = menu.findItem(R.id.action_search)
        searchView = searchMenuItem.actionView as SearchView?
        searchView?.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView?.maxWidth = Int.MAX_VALUE
        // Opens the field straight away rather than showing only the search icon.
        searchView!!.setIconified(false)
        // These ids belong to the appcompat SearchView's own layout, and are used here to restyle
        // its text field, search icon and close button.
        val searchEditText = searchView!!.findViewById<View>(R.id.search_src_text) as EditText
        searchEditText.hint = getString(R.string.search_hint)
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.textColorPrimary))
        searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.colorGrey_500))
        val searchIcon = searchView!!.findViewById<View>(R.id.search_button) as ImageView
        val resId = R.mipmap.ic_search_toolbar
        searchIcon.setImageDrawable(ContextCompat.getDrawable(this, resId))
        val closeBtn = searchView!!.findViewById<View>(R.id.search_close_btn) as ImageView
        closeBtn.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_action_cancel))
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String): Boolean {
                // Returning false leaves submission to the SearchView's default handling; typing
                // has already started the search.
                return false
            }

            override fun onQueryTextChange(s: String): Boolean {
                // Clearing the text empties the list without sending any request.
                if ("" == s) {
                    val mSchemeSearchList: MutableList<JSONObject> = ArrayList()
                    mSchemeAdapter.updateList(mSchemeSearchList, mSelectedReturn)
                } else {
                    mSearchTopScheme = s
                    // Every keystroke restarts at page 1; typing three letters sends three
                    // searches, and any still pending when the next starts is cancelled.
                    mCurrentPageNo = 1
                    callTopSchemeApi(mSearchTopScheme, mCurrentPageNo, mSelectedReturn)
                }
                return false
            }
        })
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return when (id) {
            android.R.id.home -> {
                // Goes through onBackPressed, so the up arrow also closes an open search field
                // first.
                onBackPressed()
                true
            }
            // Consumed here so the search item's tap is not passed on.
            R.id.action_search -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // The first back press closes an open search field; only a press with the field closed
        // leaves the screen.
        if (!searchView!!.isIconified) {
            searchView!!.isIconified = true
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Opens the fact sheet with the scheme id from Utils.getSchemeIdFromAll, the scheme name and
     * the whole scheme JSON as a string.
     */
    override fun onItemClick(position: Int, mSchemeObj: JSONObject?) {
        val mSchemeId =Utils.getSchemeIdFromAll(mSchemeObj)
        mBundle.putString("schemeId", mSchemeId)
        mBundle.putString("SchemeName", mSchemeObj!!.optString("schemeName"))
        mBundle.putString("schemeObj", mSchemeObj.toString())
        val mIntent = Intent(this, FactSheetActivity::class.java)
        mIntent.putExtras(mBundle)
        startActivity(mIntent)
    }

    /**
     * Handles a tap on the scheme name exactly as a tap on the row, putting the same three keys in
     * the shared bundle.
     */
    override fun onTopSchemeNameClick(mSchemeObj: JSONObject?) {
        val mSchemeId = Utils.getSchemeIdFromAll(mSchemeObj)
        mBundle.putString("schemeId", mSchemeId)
        mBundle.putString("SchemeName", mSchemeObj!!.optString("schemeName"))
        mBundle.putString("schemeObj", mSchemeObj.toString())
        val mIntent = Intent(this, FactSheetActivity::class.java)
        mIntent.putExtras(mBundle)
        startActivity(mIntent)
    }

    /**
     * Logged-in users go to the profile screen of the current exchange, while guests get the login
     * prompt instead.
     */
    override fun onByClick(mSchemeObj: JSONObject) {
        if (mSession.hasLoging) {
            val mSchemeId = Utils.getSchemeIdFromAll(mSchemeObj)
            mBundle.putString("schemeId", mSchemeId)

            mBundle.putString("SchemeName", mSchemeObj.optString("schemeName"))
            mBundle.putString("schemeObj", mSchemeObj.toString())
            var mExchangeOpt = ""
            // The exchange is resolved again at tap time, so a change to the app-wide selection
            // after start affects this screen choice but not the search filters.
            if (mSession.hasMultiExchange) {
                mExchangeOpt = if (AppApplication.sExchangeType !== "") AppApplication.sExchangeType else mSession.getExchangeNseBseMfu()
            } else {
                if (mSession.hasNseOpted) {
                    mExchangeOpt = "1"
                } else if (mSession.hasBseOpted) {
                    mExchangeOpt = "2"
                } else if (mSession.hasMfuOpted) {
                    mExchangeOpt = "3"
                }
            }
            val mIntent: Intent
            // Codes "1", "2" and "3" open the NSE, BSE and MFU profile screens, each tagged as an
            // investment profile reached from search; any other code opens nothing.
            when (mExchangeOpt) {
                "1" -> {
                    mIntent = Intent(this, NseProfileActivity::class.java)
                    mBundle.putString("type", "investmentProfile")
                    mBundle.putString("transactionRoute", "searchScheme")
                    mIntent.putExtras(mBundle)
                    startActivity(mIntent)
                }
                "2" -> {
                    mIntent = Intent(this, BseProfileActivity::class.java)
                    mBundle.putString("type", "investmentProfile")
                    mBundle.putString("transactionRoute", "searchScheme")
                    mIntent.putExtras(mBundle)
                    startActivity(mIntent)
                }
                "3" -> {
                    mIntent = Intent(this, MfuProfileActivity::class.java)
                    mBundle.putString("type", "investmentProfile")
                    mBundle.putString("transactionRoute", "searchScheme")
                    mIntent.putExtras(mBundle)
                    startActivity(mIntent)
                }
            }
        } else {
            showLoginDialog(this)
        }
    }

    /**
     * Builds the login prompt from the fact-sheet dialog layout, filling its title, message, image
     * and two buttons.
     */
    fun showLoginDialog(context: Context) {
        val builder: android.app.AlertDialog.Builder = android.app.AlertDialog.Builder(context)
        val factory = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val mView: View = factory.inflate(R.layout.dialog_factsheet_pdf, null)
        builder.setView(mView)
        val mDialog = builder.create()
        /*Declare elements*/
        val tvTitle = mView.findViewById<TextView>(R.id.textView28)
        val tv_cancel = mView.findViewById<TextView>(R.id.textView31)
        val tvLogin = mView.findViewById<TextView>(R.id.textView36)
        val mTvMsg = mView.findViewById<TextView>(R.id.textView30)
        val image = mView.findViewById<ImageView>(R.id.imageView15)
        /*Set value*/
        tvTitle.text = getString(R.string.alert)
        tv_cancel.text = getString(R.string.txt_cancel)
        tvLogin.text = getString(R.string.login)
        mTvMsg.text = getString(R.string.login_dailog_msg)
        image.setImageResource(R.mipmap.logout)
        tvTitle.isSelected = true
        val window = mDialog.window
        // A transparent window background lets the layout's own background show as the dialog's
        // shape.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        /*Onclicklistener*/
        tv_cancel.setOnClickListener { mDialog.dismiss() }
        tvLogin.setOnClickListener {
            // An app named "Mint", compared without case, goes straight to LoginActivity; any
            // other app name goes to DomainActivity first.
            if (!getString(R.string.app_name).equals("Mint", ignoreCase = true)) {
                val mIntent = Intent(this@SearchSchemeActivity, DomainActivity::class.java)
                startActivity(mIntent)
            } else {
                val mIntent = Intent(this@SearchSchemeActivity, LoginActivity::class.java)
                startActivity(mIntent)
            }
            // The dialog closes only after the next screen has been started.
            mDialog.dismiss()
        }
        mDialog.show()
    }

    override fun onAddFavClick(mJObject: JSONObject?) {
        TODO("Not yet implemented")
    }
}
