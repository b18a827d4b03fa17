/*
 * Shows a paged list of scheme rows fetched 20 at a time from the broker server, and sends a
 * tapped row toward an exchange-specific profile screen or an onboarding flow. onCreate queues
 * page 1. The scroll listener asks for each later page, and callNfoApi's success listener merges
 * the rows into the adapter. The loading flag and mCurrentPageNo are shared between the scroll
 * listener and both of callNfoApi's listeners, which keep them in step. A tap goes to
 * onNfoItemClick, which either opens a profile screen or, for a BSE lead, runs callClientInfoApi
 * and then one of three lookups that open the onboarding screens. All requests go through one
 * Volley queue, and most responses are also written to the local API log through insertApiData.
 */
package lorvabex.common.nfo

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.enrichwisewealth.R
import com.iw.enrichwisewealth.databinding.ActivityNfoBinding

import lorvabex.activity.AppApplication
import lorvabex.activity.DomainActivity
import lorvabex.activity.LoginActivity
import lorvabex.common.allprofiles.BseProfileActivity
import lorvabex.common.allprofiles.MfuProfileActivity
import lorvabex.common.allprofiles.NseProfileActivity
import lorvabex.common.debugmode.db.ApiDataBase
import lorvabex.common.debugmode.db.ApiDataModel
import lorvabex.common.debugmode.db.AppExecutors
import lorvabex.common.nfo.adapter.NfoSchemeAdaptr
import lorvabex.common.onboarding.OnBoardingActivity
import lorvabex.common.onboarding.SelectOnBoardingUserActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.Utils

import org.json.JSONException
import org.json.JSONObject

/**
 * Also acts as the click listener handed to NfoSchemeAdaptr, so a tap on a row arrives in
 * onNfoItemClick with that row's JSON object.
 */
class NfoActivity : AppCompatActivity(), OnNfoItemClickListener {

    /**
     * Generated binding for activity_nfo, set in onCreate and read by every loader, list and
     * message update below.
     */
    private lateinit var binding: ActivityNfoBinding
    /**
     * Gives the login state, exchange choice, broker domain and hosting path; it is assigned in
     * onCreate, and the many !! reads rely on that happening before any other call here.
     */
    var mSession: AppSession? = null
    /**
     * True while a later page is in flight; only the scroll listener sets it.
     */
    private var loading: Boolean = false
    /**
     * lateinit, assigned in setNfoAdapter; the page response reads its mDataList, so it must exist
     * before the first response is delivered.
     */
    private lateinit var mNfoAdapter: NfoSchemeAdaptr
    /**
     * 1-based page number of the last requested page; a later page that fails steps it back.
     */
    private var mCurrentPageNo = 1
    /**
     * Scratch values refilled from the layout manager on each downward scroll and read only within
     * that same callback.
     */
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var pastVisiblesItems: Int = 0
    var mRequestCount = 0
    private var db: ApiDataBase? = null
    /** One queue for all of this screen's requests, stopped when the screen is destroyed. */
    private lateinit var mRequestQueue: RequestQueue

    /**
     * Records one request/response pair in ApiDataBase under the fixed label "Top Scheme". The
     * insert is handed to the disk executor of AppExecutors, so the database write does not run on
     * the thread that delivered the response. db is set in onCreate before any request is queued,
     * which the !! relies on.
     */
    private fun insertApiData(url: String, req: String, res: String, dateTime: String, endPoint: String) {

        // insert data to database
        val mApiDataModel = ApiDataModel(url, req, res, "Top Scheme", dateTime, endPoint)
        AppExecutors.getInstance().diskIO().execute {
            db!!.apiDao().insertApiData(mApiDataModel)
        }
    }

    /**
     * The queue, database and session are set up before callNfoApi because the request and its
     * listeners use all three.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_nfo)
        mRequestQueue = Volley.newRequestQueue(this)
        db = ApiDataBase.getInstance(applicationContext)
        mSession = AppSession.getInstance(this)
        // Page 1 is queued before the adapter exists. This works because Volley delivers responses
        // on the main thread, which cannot run them until onCreate returns, and by then
        // setNfoAdapter has run.
        callNfoApi(mCurrentPageNo)
        val mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        setNfoAdapter(mLayoutManager)
        setRecyclerViewScrollListener(mLayoutManager)
        binding.ivBackNfoBse.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Stopping the queue halts its dispatchers, so requests still waiting in it are not processed
     * once the screen is gone.
     */
    override fun onDestroy() {
        mRequestQueue.stop()
        super.onDestroy()
    }

    /**
     * The adapter starts with an empty list; rows arrive only through updateList in callNfoApi's
     * success listener.
     */
    private fun setNfoAdapter(mLayoutManager: LinearLayoutManager) {
        mNfoAdapter = NfoSchemeAdaptr(this, ArrayList(), this)
        binding.rvNfo.layoutManager = mLayoutManager
        binding.rvNfo.adapter = mNfoAdapter
    }

    /**
     * Drives paging. After page 1 returns 20 rows, totalItemCount is 20, and 20 / 20.0 = 1 equals
     * mCurrentPageNo 1, so reaching the last row asks for page 2. If page 2 brings only 15 rows,
     * the total is 35, and 35 / 20.0 truncates to 1, which no longer equals 2, so paging stops. An
     * empty page 2 leaves the total at 20, with the same result.
     */
    private fun setRecyclerViewScrollListener(mLayoutManager: LinearLayoutManager) {
        binding.rvNfo.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Upward scrolls and dy of 0 are ignored, so only moving toward the end can start
                // a load.
                if (dy > 0) { //check for scroll down
                    visibleItemCount = mLayoutManager.childCount
                    totalItemCount = mLayoutManager.itemCount
                    // The visible count plus the first visible position reaches the total once the
                    // last row is on screen. For example, 8 rows visible from position 12 of 20
                    // gives 20.
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition()
                    // The flag is set before the request goes out, so further scroll events cannot
                    // ask for the same page again while it is in flight. Either listener of
                    // callNfoApi clears it.
                    if (!loading) {
                        // load the next page of 20 once the end of a full page is reached
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount && mCurrentPageNo == (totalItemCount / 20.0).toInt()) {
                            loading = true
                            // Advanced before the call, and callNfoApi assigns the same value
                            // again, so the page number already names the page being loaded while
                            // it is in flight.
                            mCurrentPageNo++
                            callNfoApi(mCurrentPageNo)
                        }
                    }
                }
            }
        })
    }

    /**
     * Only a logged-in session goes on; any other session gets the login dialog. The bundle
     * carries the row's scheme id, its name and the whole row as JSON text. Multi-exchange
     * sessions take the app-wide sExchangeType when it is not empty, else the session's stored
     * choice. Other sessions take the first exchange they opted for, checked in the order NSE,
     * BSE, MFU, as "1", "2" or "3". Code "0" shows a toast, and any other value, including "",
     * does nothing.
     */
    override fun onNfoItemClick(mNfo: JSONObject) {
        val intent: Intent
        val bundle = Bundle()
        if (mSession!!.hasLoging) {
            bundle.putString("schemeId", Utils.getSchemeIdFromAll(mNfo))
            bundle.putString("SchemeName", mNfo.optString("schemeName"))
            bundle.putString("schemeObj", mNfo.toString())

            val exType: String? = if (mSession!!.hasMultiExchange) {
                if (AppApplication.sExchangeType != "") {
                    AppApplication.sExchangeType
                } else {
                    mSession!!.exchangeNseBseMfu
                }
            } else if (mSession!!.hasNseOpted) "1" else if (mSession!!.hasBseOpted) "2" else if (mSession!!.hasMfuOpted) "3" else ""
            when (exType) {
                "0" -> {
                    Toast.makeText(
                        this,
                        "Profile Creation not allowed. Please contact Administrator",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
                "1" -> {
                    // Each profile screen gets the same bundle plus type "investmentProfile" and
                    // transactionRoute "nfo"; only the target activity differs between "1", "2"
                    // and "3".
                    intent = Intent(this, NseProfileActivity::class.java)
                    bundle.putString("type", "investmentProfile")
                    bundle.putString("transactionRoute", "nfo")
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
                "2" -> {
                    // A BSE session whose lead is "1" opens no profile screen and leaves the
                    // bundle unused. callClientInfoApi starts the onboarding lookups instead, and
                    // which lookup runs then follows the session's exchangeNseBseMfu, not exType.
                    if (mSession?.lead.equals("1", ignoreCase = true)) {
                        callClientInfoApi()
                    } else {
                        intent = Intent(this, BseProfileActivity::class.java)
                        bundle.putString("type", "investmentProfile")
                        bundle.putString("transactionRoute", "nfo")
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                }
                "3" -> {
                    intent = Intent(this, MfuProfileActivity::class.java)
                    bundle.putString("type", "investmentProfile")
                    bundle.putString("transactionRoute", "nfo")
                    intent.putExtras(bundle)
                    startActivity(intent)
                }

            }
        } else {
            showLoginDialog(this)
        }

    }

    /**
     * Reuses the dialog_factsheet_pdf layout as a general shell, replacing its title, message,
     * both button texts and its image with the login prompt. The transparent window background
     * drops the default dialog frame, so only the inflated layout is drawn.
     */
    fun showLoginDialog(context: Context) {
        val dialogBuilder = AlertDialog.Builder(context)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_factsheet_pdf, null)
        dialogBuilder.setView(dialogView)
        val alertDialog = dialogBuilder.create()

        val title = dialogView.findViewById(R.id.textView28) as TextView
        val btnCancel = dialogView.findViewById(R.id.textView31) as TextView
        val btnLogin = dialogView.findViewById(R.id.textView36) as TextView
        val desc = dialogView.findViewById(R.id.textView30) as TextView
        val image = dialogView.findViewById(R.id.imageView15) as ImageView
        title.text = getString(R.string.alert)
        btnCancel.text = getString(R.string.txt_cancel)
        btnLogin.text = getString(R.string.login)
        desc.text = getString(R.string.login_dailog_msg)
        image.setImageResource(R.mipmap.logout)

        title.isSelected = true
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        btnCancel.setOnClickListener { alertDialog.dismiss() }
        btnLogin.setOnClickListener {
            // Login opens DomainActivity unless the app_name string from the com.wang.avi R class
            // equals the literal checked here, ignoring case; in that case LoginActivity opens
            // directly. Either way the dialog is dismissed afterwards.
            if (!getString(com.wang.avi.R.string.app_name).equals("Mint", ignoreCase = true)) {
                startActivity(Intent(this, DomainActivity::class.java))
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    /**
     * Fetches the investor's client info and passes its appid on to one of three lookups. A
     * progress dialog that cannot be cancelled covers the screen until a listener dismisses it.
     * When a broker is logged in, the investor uid is the uid of the client held in
     * AppApplication.mJsonObjectClient; otherwise it is the session's own uid. The uid goes into
     * the query string together with selectedUser.
     */
    fun callClientInfoApi() {
        val dialog = ProgressDialog.show(this, null, null, true, false)
        dialog.setContentView(R.layout.progress_layout)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val url = try {
            val mJsonObject = JSONObject()
            val investorUid: String = if (mSession?.hasLoging == true && mSession?.loginType == "broker") {
                AppApplication.mJsonObjectClient.optString("uid")
            } else {
                mSession?.uid.toString()
            }
            mJsonObject.put("uid", investorUid)
            "https://" + mSession?.userBrokerDomain + mSession?.hostingPath + Config.GET_CLIENT_INFO_API + "?investorUid=" + investorUid + "&selectedUser=" + Utils.getSelectedUserObject(
                mSession
            )
        } catch (e: Exception) {
            // If building the URL throws, the progress dialog is closed here, unless the activity
            // is already finishing.
            if (!isFinishing) {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
            ""
        }
        val stringRequest: StringRequest = object : StringRequest(
            Request.Method.GET,
            url,
            {
                dialog.dismiss()
                val timeStamp = System.currentTimeMillis()

                insertApiData(
                    url,
                    "GET API CONTAINS REQUEST IN URL",
                    it,
                    TimeDateUtils.getTimeFromTimeStamp(timeStamp),
                    Config.GET_CLIENT_INFO_API
                )

                // Only status 0 with a result object goes further. In that case the appid is
                // stored in the session, and exchangeNseBseMfu picks the next call: "1" gives
                // callAppIInApi, "2" gives callBseAppUccApi, and any other value gives
                // callMfuCanApi. Status 0 with no result does nothing more; any other status
                // toasts the server's message.
                try {
                    val mJsonObjectRes = JSONObject(it)
                    val mClientInfo = mJsonObjectRes.optJSONObject("result")
                    if (mJsonObjectRes.optInt("status") == 0) {
                        if (mClientInfo != null) {
                            mSession?.appId = mClientInfo.optString("appid")

                            if (mSession?.exchangeNseBseMfu == "1")
                                callAppIInApi(mClientInfo.optString("appid"), mClientInfo)
                            else if (mSession?.exchangeNseBseMfu == "2")
                                callBseAppUccApi(mClientInfo.optString("appid"), mClientInfo)
                            else
                                callMfuCanApi(
                                    mClientInfo.optString("appid"),
                                    mClientInfo
                                )
                        }
                    } else {
                        Toast.makeText(
                            this@NfoActivity,
                            mJsonObjectRes.optString("message"),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error: VolleyError ->
                dialog.dismiss()
                if (!isFinishing) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }
                // A server body, when present, is decoded as UTF-8. VolleyError(json).message
                // returns that same text, which is parsed as JSON so its "error" field can be
                // toasted. A body that is not JSON only prints a stack trace. Without a body, only
                // NoConnectionError shows the no_internet toast; any other error shows nothing
                // here.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val json =
                        String(error.networkResponse.data, Charsets.UTF_8)
                    val trimmedString = VolleyError(json).message
                    try {
                        val mJsonObject = JSONObject(trimmedString)
                        Toast.makeText(
                            this@NfoActivity,
                            mJsonObject.optString("error"),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (error is com.android.volley.NoConnectionError) {
                    Toast.makeText(
                        this@NfoActivity,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }) {}

        // Each attempt may take up to 50000 ms. Because retry always rethrows, there is a single
        // attempt, whatever getCurrentRetryCount returns.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            override fun retry(error: VolleyError) {
                val statusCode = error.networkResponse?.statusCode
                // A 401 first raises the app-wide session-expired dialog through AppApplication,
                // before the error reaches the error listener.
                if (statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                        this@NfoActivity,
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
     * Looks up registrations for this appid, with type=0 and selectedUser in the query. More than
     * one entry in result sends the whole response to SelectOnBoardingUserActivity so the user can
     * pick one. Exactly one entry opens OnBoardingActivity with that entry. A missing or empty
     * array opens it with the client info from callClientInfoApi instead. Only this lookup adds
     * route "normal".
     */
    fun callAppIInApi(mAppId: String, mClientInfo: JSONObject) {
        val dialog = ProgressDialog.show(this, null, null, true, false)
        dialog.setContentView(R.layout.progress_layout)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val url: String =
            "https://${mSession?.userBrokerDomain}${mSession?.hostingPath}${Config.GET_IIN_BY_APP_ID_API}?appid=$mAppId&type=0&selectedUser=${
                Utils.getSelectedUserObject(mSession)
            }"

        val stringRequest: StringRequest = object : StringRequest(
            Request.Method.GET,
            url,
            {
                dialog.dismiss()

                val timeStamp = System.currentTimeMillis()

                insertApiData(
                    url,
                    "GET API CONTAINS REQUEST IN URL", it, TimeDateUtils.getTimeFromTimeStamp(timeStamp), Config.GET_IIN_BY_APP_ID_API
                )

                try {
                    val mJsonResponse = JSONObject(it)
                    val mJsonArrayResult = mJsonResponse.optJSONArray("result")
                    if (mJsonResponse.optInt("status") == 0) {
                        // For example, a result of two entries gives the selection screen, one
                        // entry gives onboarding with that entry, and zero entries gives
                        // onboarding with the client info.
                        if (mJsonArrayResult != null && mJsonArrayResult.length() > 1) {
                            val i = Intent(this@NfoActivity, SelectOnBoardingUserActivity::class.java)
                            i.putExtra("result", mJsonResponse.toString())
                            i.putExtra("domain_name", mSession?.userBrokerDomain)
                            startActivity(i)
                        } else {
                            val i = Intent(this@NfoActivity, OnBoardingActivity::class.java)
                            if (mJsonArrayResult != null && mJsonArrayResult.length() > 0)
                                i.putExtra(
                                    "result",
                                    mJsonArrayResult.opt(0).toString()
                                )
                            else
                                i.putExtra(
                                    "result",
                                    mClientInfo.toString()
                                )
                            i.putExtra("domain_name", mSession?.userBrokerDomain)
                            i.putExtra("route", "normal")
                            startActivity(i)
                        }
                    } else {
                        Toast.makeText(
                            this@NfoActivity,
                            mJsonResponse.optString("message"),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error: VolleyError ->
                if (!isFinishing)
                    // The dialog is closed only while the activity is not finishing. Errors
                    // without a body that are not NoConnectionError show nothing.
                    if (dialog != null && dialog.isShowing) dialog.dismiss()
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val json =
                        String(error.networkResponse.data, Charsets.UTF_8)
                    val trimmedString = VolleyError(json).message
                    try {
                        val mJsonObject = JSONObject(trimmedString)
                        Toast.makeText(
                            this@NfoActivity,
                            mJsonObject.optString("error"),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (error is com.android.volley.NoConnectionError) {
                    Toast.makeText(
                        this@NfoActivity,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }) {}.apply {
            // Unlike the policies in callClientInfoApi, callMfuCanApi and callNfoApi, this one
            // shows no session-expired dialog on a 401.
            retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                override fun retry(error: VolleyError) {
                    // Volley tries no more: the error goes on to the error listener.
                    throw error
                }
            }
        }
        mRequestQueue.add(stringRequest)
    }

    /**
     * Applies the same three-way choice as callAppIInApi to the BSE lookup. Its query carries
     * type=0 and selectedUser. The fallback for an empty result differs: it drops stepNo from the
     * client info and adds bseID false, and no route extra is sent on either onboarding path.
     */
    fun callBseAppUccApi(mAppId: String?, mClientInfo: JSONObject) {
        val dialog = ProgressDialog.show(this, null, null, true, false)
        dialog.setContentView(R.layout.progress_layout)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val url =
            "https://" + mSession?.userBrokerDomain + mSession?.hostingPath +
                    Config.BSE_GET_UCC_BY_APP_ID_API + "?type=0&selectedUser=" + Utils.getSelectedUserObject(
                mSession
            )
        val stringRequest: StringRequest = object : StringRequest(
            Request.Method.GET,
            url,
            {
                dialog.dismiss()
                val timeStamp = System.currentTimeMillis()

                insertApiData(
                    url,
                    "GET API CONTAINS REQUEST IN URL", it, TimeDateUtils.getTimeFromTimeStamp(timeStamp),
                    Config.BSE_GET_UCC_BY_APP_ID_API
                )

                try {
                    val mJsonResponse = JSONObject(it)
                    val mJsonArrayResult = mJsonResponse.optJSONArray("result")
                    if (mJsonResponse.optInt("status") == 0) {
                        if (mJsonArrayResult != null && mJsonArrayResult.length() > 1) {
                            val i = Intent(this@NfoActivity, SelectOnBoardingUserActivity::class.java)
                            i.putExtra("result", mJsonResponse.toString())
                            i.putExtra("domain_name", mSession?.userBrokerDomain)
                            startActivity(i)
                        } else {
                            val i = Intent(this@NfoActivity, OnBoardingActivity::class.java)
                            if (mJsonArrayResult != null && mJsonArrayResult.length() > 0)
                                i.putExtra("result", mJsonArrayResult.opt(0).toString())
                            else {
                                // remove changes the JSONObject that callClientInfoApi parsed and
                                // passed in; that listener does not read it after this call.
                                mClientInfo.remove("stepNo")
                                i.putExtra("result", mClientInfo.toString())
                                i.putExtra("bseID", false)
                            }
                            i.putExtra("domain_name", mSession?.userBrokerDomain)
                            startActivity(i)
                        }
                    } else {
                        Toast.makeText(
                            this@NfoActivity,
                            mJsonResponse.optString("message"),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            {
                if (!isFinishing)
                    if (dialog != null && dialog.isShowing) dialog.dismiss()
                if (it.networkResponse != null && it.networkResponse.data != null) {
                    val json =
                        String(it.networkResponse.data, Charsets.UTF_8)
                    val trimmedString = VolleyError(json).message
                    try {
                        val mJsonObject = JSONObject(trimmedString)
                        Toast.makeText(
                            this@NfoActivity,
                            mJsonObject.optString("error"),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (it is com.android.volley.NoConnectionError) {
                    Toast.makeText(
                        this@NfoActivity,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    // Here every error without a server body ends in the no_internet toast, not
                    // only NoConnectionError.
                    Toast.makeText(
                        this@NfoActivity,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        ) {}.apply {
            // No 401 handling here either; the error goes straight to the listener above.
            retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                override fun retry(error: VolleyError) {
                    // Volley tries no more: the error goes on to the error listener.
                    throw error
                }
            }
        }

        mRequestQueue.add(stringRequest)
    }

    /**
     * Applies the same three-way choice to the MFU lookup. The fallback passes the client info
     * unchanged and adds neither route nor bseID. As in the BSE lookup, any error without a body
     * shows no_internet.
     */
    fun callMfuCanApi(mAppId: String?, mClientInfo: JSONObject) {
        val dialog = ProgressDialog.show(this, null, null, true, false)
        dialog.setContentView(R.layout.progress_layout)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val url: String =
            "https://${mSession?.userBrokerDomain}${mSession?.hostingPath}${Config.MFU_GET_CAN_BY_APP_ID_API}?type=0&selectedUser=${
                Utils.getSelectedUserObject(mSession)
            }"
        val stringRequest: StringRequest = object : StringRequest(
            Request.Method.GET,
            url,
            {
                dialog?.dismiss()
                try {
                    val mJsonResponse = JSONObject(it)
                    val mJsonArrayResult = mJsonResponse.optJSONArray("result")
                    if (mJsonResponse.optInt("status") == 0) {
                        // More than one entry lets the user pick on the selection screen;
                        // otherwise onboarding gets the single entry or, when there is none, the
                        // client info.
                        if (mJsonArrayResult != null && mJsonArrayResult.length() > 1) {
                            val i = Intent(this@NfoActivity, SelectOnBoardingUserActivity::class.java)
                            i.putExtra("result", mJsonResponse.toString())
                            i.putExtra("domain_name", mSession?.userBrokerDomain)
                            startActivity(i)
                        } else {
                            val i = Intent(this@NfoActivity, OnBoardingActivity::class.java)
                            if (mJsonArrayResult != null && mJsonArrayResult.length() > 0)
                                i.putExtra("result", mJsonArrayResult.opt(0).toString())
                            else i.putExtra("result", mClientInfo.toString())
                            i.putExtra("domain_name", mSession?.userBrokerDomain)
                            startActivity(i)
                        }
                    } else {
                        Toast.makeText(
                            this@NfoActivity,
                            mJsonResponse.optString("message"),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            {
                if (!isFinishing)
                    if (dialog.isShowing) dialog.dismiss()
                if (it.networkResponse != null && it.networkResponse.data != null) {
                    val json =
                        String(it.networkResponse.data, Charsets.UTF_8)
                    val trimmedString = VolleyError(json).message
                    try {
                        val mJsonObject = JSONObject(trimmedString)
                        Toast.makeText(
                            this@NfoActivity,
                            mJsonObject.optString("error"),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (it is com.android.volley.NoConnectionError) {
                    Toast.makeText(
                        this@NfoActivity,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Toast.makeText(
                        this@NfoActivity,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        ) {}
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            override fun retry(error: VolleyError) {
                val statusCode = error.networkResponse?.statusCode
                // A 401 shows the session-expired dialog before the error listener runs.
                if (statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                        this@NfoActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue), "sessionExpired"
                    )
                }
                // Volley tries no more: the error goes on to the error listener.
                throw error
            }
        }
        mRequestQueue.add(stringRequest)
    }

    /**
     * Requests one page of 20 rows and merges it into the list. Page 1 shows the full shimmer
     * placeholder, while later pages hide the shimmer and show a small loader instead. The URL
     * depends on the session. With no broker domain, the open list is fetched from the "demo" host
     * plus the hosting path. With a domain but no login, the open list comes from that domain. A
     * broker with a selected client (mJsonObjectClient not empty) gets the scheme list with
     * selectedUser, a broker without one gets the broker list without it, and any other login gets
     * the scheme list with selectedUser.
     */
    private fun callNfoApi(page: Int) {
        mCurrentPageNo = page
        if (page > 1) {
            binding.contentLoading.clLoadingNfo.visibility = View.VISIBLE
            binding.contentLoading.loadNfo.smoothToShow()
            binding.shimmerViewContainerNfo.stopShimmer()
            binding.shimmerViewContainerNfo.visibility = View.GONE
        } else {
            binding.contentLoading.clLoadingNfo.visibility = View.GONE
            binding.contentLoading.loadNfo.smoothToHide()
            binding.shimmerViewContainerNfo.startShimmer()
            binding.shimmerViewContainerNfo.visibility = View.VISIBLE
        }

        var url = ""

        if (!TextUtils.isEmpty(mSession!!.userBrokerDomain)) {
            if (!mSession!!.hasLoging) {
                // Every variant asks for pageSize=20, sorted ascending by schemeGroupName; that
                // page size is the divisor the scroll listener relies on.
                url =
                    "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_NFO_SCHEME_OPEN_LIST_API + "?filters=[]&orderBy=schemeGroupName&orderByDesc=false&pageSize=20&componentForLoader=%7B%22componentName%22:%22newInvestmentTable%22%7D&currentPage=" + page
            } else if (mSession!!.loginType == "broker") {
                if (AppApplication.mJsonObjectClient.length() > 0) {
                    url =
                        "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_NFO_SCHEME_LIST_API + "?filters=[]&orderBy=schemeGroupName&orderByDesc=false&pageSize=20&componentForLoader=%7B%22componentName%22:%22newInvestmentTable%22%7D&currentPage=" + page + "&selectedUser=" + Utils.getSelectedUserObject(
                            mSession
                        )
                } else {
                    url =
                        "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_NFO_SCHEME_BROKER + "?filters=[]&orderBy=schemeGroupName&orderByDesc=false&pageSize=20&componentForLoader=%7B%22componentName%22:%22newInvestmentTable%22%7D&currentPage=" + page
                }
            } else {
                url =
                    "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_NFO_SCHEME_LIST_API + "?filters=[]&orderBy=schemeGroupName&orderByDesc=false&pageSize=20&componentForLoader=%7B%22componentName%22:%22newInvestmentTable%22%7D&currentPage=" + page + "&selectedUser=" + Utils.getSelectedUserObject(
                        mSession
                    )
            }
        } else {
            url =
                "https://demo" + mSession!!.hostingPath + Config.GET_NFO_SCHEME_OPEN_LIST_API + "?filters=[]&orderBy=schemeGroupName&orderByDesc=false&pageSize=20&componentForLoader=%7B%22componentName%22:%22newInvestmentTable%22%7D&currentPage=" + page
        }


        val stringRequest: StringRequest = object : StringRequest(
            Request.Method.GET,
            url,
            {
                // Clearing the flag and hiding both loader forms before parsing means they come
                // down even when the body fails to parse.
                loading = false
                binding.shimmerViewContainerNfo.stopShimmer()
                binding.shimmerViewContainerNfo.visibility = View.GONE
                binding.contentLoading.clLoadingNfo.visibility = View.GONE
                binding.contentLoading.loadNfo.smoothToHide()
                try {
                    val mJsonObject = JSONObject(it)

                    insertApiData(
                        url,
                        "GET REQUEST URL",
                        mJsonObject.toString(),
                        TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                        Config.GET_NFO_SCHEME_LIST_API
                    )

                    val mNfoList = ArrayList<JSONObject>()
                    if (mJsonObject.optInt("status") == 0) {
                        // Rows come from result.data.
                        val mNfoArray = mJsonObject.optJSONObject("result").optJSONArray("data")
                        if (mNfoArray.length() > 0) {
                            // A later page builds a new list from the rows already shown followed
                            // by the new ones. For example, 20 shown plus 20 returned passes 40 to
                            // updateList. Page 1 clears the adapter's own list and passes only the
                            // new rows.
                            if (page > 1) {
                                mNfoList.addAll(mNfoAdapter.mDataList)
                            } else {
                                mNfoAdapter.mDataList.clear()
                            }
                            for (i in 0 until mNfoArray.length()) {
                                mNfoList.add(mNfoArray.getJSONObject(i))
                            }
                        }
                        // This list is empty whenever the server returned no rows for the
                        // requested page. On page 1 tvNoNfo is then shown; a later page keeps the
                        // rows listed.
                        if (mNfoList.size > 0) {
                            mNfoAdapter.updateList(mNfoList)
                            binding.tvNoNfo.visibility = View.GONE
                        } else if (page == 1) binding.tvNoNfo.visibility = View.VISIBLE
                    } else {
                        // A non-zero status shows tvNoNfo and the server's message in a snackbar,
                        // even when an earlier page's rows are still listed.
                        binding.tvNoNfo.visibility = View.VISIBLE
                        UtilityKotlin.onSnackFailure(binding.rvNfo, mJsonObject.optString("message"), this@NfoActivity)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            {
                // A failed later page can be asked for again by the next scroll.
                loading = false
                // Stepping back restores the equality with totalItemCount / 20 that the scroll
                // listener checks. For example, page 3 failing with 40 rows listed sets this to 2,
                // and 40 / 20.0 = 2, so the next scroll to the end asks for page 3 again.
                if (page > 1) mCurrentPageNo = page - 1
                binding.shimmerViewContainerNfo.stopShimmer()
                binding.shimmerViewContainerNfo.visibility = View.GONE
                binding.contentLoading.clLoadingNfo.visibility = View.GONE
                binding.contentLoading.loadNfo.smoothToHide()
                // With a server body, tvNoNfo is shown and the body's "error" field goes to a
                // snackbar. With no connection, only the snackbar appears, and any other error
                // just hides the loaders.
                if (it.networkResponse != null && it.networkResponse.data != null) {
                    binding.tvNoNfo.visibility = View.VISIBLE
                    val json =
                        String(it.networkResponse.data, Charsets.UTF_8)
                    val trimmedString = VolleyError(json).message
                    try {
                        val mJsonObject = JSONObject(trimmedString)
                        UtilityKotlin.onSnackFailure(binding.rvNfo, mJsonObject.optString("error"), this@NfoActivity)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (it is NoConnectionError) {
                    UtilityKotlin.onSnackFailure(binding.rvNfo, resources.getString(R.string.no_internet), this@NfoActivity)
                }
            }
        ) {}
        // Single attempt of up to 50000 ms; a 401 shows the session-expired dialog before the
        // error listener above steps the page back.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                val statusCode = error.networkResponse?.statusCode
                if (statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                        this@NfoActivity,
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


}
