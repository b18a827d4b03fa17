package lorvabex.common.topscheme

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.enrichwisewealth.R
import lorvabex.activity.AppApplication
import lorvabex.common.onboarding.OnBoardingActivity
import lorvabex.common.onboarding.SelectOnBoardingUserActivity
import lorvabex.common.topscheme.adapter.TopSchemeAdapter
import lorvabex.common.topscheme.callback.OnBottomFilterClickListener
import lorvabex.common.topscheme.callback.OnReturnClickListener
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.Utils
import java.util.Objects
import org.json.JSONException
import org.json.JSONObject

class TopSchemeActivity : AppCompatActivity(), OnReturnClickListener,
    TopSchemeAdapter.OnTopSchemeClickListener, OnBottomFilterClickListener {

    private lateinit var mSession: AppSession

    /************ CallClientInfo Api *****************/

    fun callClientInfoApi() {
        // The dialog is indeterminate and not cancelable, so the user cannot dismiss it. Each
        // listener must close it.
        val clientInfoDialog = ProgressDialog.show(this, null, null, true, false)
        clientInfoDialog.setContentView(R.layout.progress_layout)
        // A transparent window background means only the custom progress_layout is drawn.
        clientInfoDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        var url = ""
        try {
            val jsonObject = JSONObject()
            // A logged-in broker acts for the client held in AppApplication.mJsonObjectClient. Any
            // other session uses its own uid.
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
        // The URL is copied to a val so the listener logs exactly the URL that was requested.
        val finalUrl = url
        val listener = Response.Listener<String> { s ->
            clientInfoDialog.dismiss()
            // The raw response is logged before parsing, so a body that fails to parse is still
            // recorded.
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
                // Status 0 means success. Any other status shows the server's message and stops
                // the onboarding chain.
                if (jsonObject.optInt("status") == 0) {
                    if (resultData != null) {
                        // The appid is saved to the session before the exchange-specific call, so
                        // later screens can read it.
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
            // Only an error body that parses as JSON shows a toast, using its "error" field. A
            // non-JSON body is logged. A failure with no response shows a toast only when there is
            // no connection.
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
        // This is a GET with no body, yet it still sends a JSON Content-Type header.
        val stringRequest: StringRequest = object : StringRequest(Request.Method.GET, url, listener, errorListener) {
            override fun getHeaders(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["Content-Type"] = "application/json; charset=utf-8"
                return params
            }
        }
        // Volley retries while retry() returns normally and stops only when it throws. 50000 in
        // getCurrentTimeout is milliseconds, so each attempt waits up to 50 seconds.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 response makes the app show its shared session-expired dialog, asking the
                // user to log in again.
                if (error.networkResponse.statusCode == 401) {
                    val application = application as AppApplication
                    application.showCommonDailog(
                        this@TopSchemeActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                }
            }
        }
        // A new request queue is created for every call instead of sharing one.
        val requestQueue: RequestQueue = Volley.newRequestQueue(this@TopSchemeActivity)
        requestQueue.add(stringRequest)
    }

    /**
     * Uses the appid to look up the investor's IIN records, then opens either the user picker or
     * onboarding. mClientInfo is the fallback record when the lookup returns none.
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
                    // With two or more records the user chooses one, for example 3 results open
                    // SelectOnBoardingUserActivity. With exactly one, that record goes to
                    // OnBoardingActivity. With an empty or missing array, the client info from the
                    // earlier call is used.
                    if (resultArray != null && resultArray.length() > 1) {
                        val intent = Intent(this, SelectOnBoardingUserActivity::class.java)
                        // The picker receives the whole response object, not just the "result"
                        // array.
                        intent.putExtra("result", jsonObject.toString())
                        intent.putExtra("domain_name", mSession.userBrokerDomain)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this, OnBoardingActivity::class.java)
                        if (resultArray != null && resultArray.length() > 0) {
                            // Only the first record is sent, serialised back to a JSON string.
                            intent.putExtra("result", resultArray.opt(0).toString())
                        } else {
                            intent.putExtra("result", mClientInfo.toString())
                        }
                        intent.putExtra("domain_name", mSession.userBrokerDomain)
                        // The "normal" route is set only on the direct onboarding path, never on
                        // the picker path.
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
        // This policy has the same shape as the one in callClientInfoApi, but retry() does nothing
        // on a 401.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
            }
        }
        val requestQueue: RequestQueue = Volley.newRequestQueue(this@TopSchemeActivity)
        requestQueue.add(stringRequest)
    }

    /**
     * Looks up the investor's BSE UCC records and branches the same way as callAppIInApi. Its
     * request carries only type and selectedUser.
     */
    fun callBseAppUccApi(mAppId: String?, mClientInfo: JSONObject) {
        val clientInfoDialog = ProgressDialog.show(this, null, null, true, false)
        clientInfoDialog.setContentView(R.layout.progress_layout)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Objects.requireNonNull(clientInfoDialog.window)?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val url = "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.BSE_GET_UCC_BY_APP_ID_API + "?type=0&selectedUser=" + Utils.getSelectedUserObject(mSession)
        val listener = Response.Listener<String> { s ->
            clientInfoDialog.dismiss()
            insertApiData(
                url,
                "GET API CONTAINS REQUEST IN URL",
                s!!,
                TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                Config.BSE_GET_UCC_BY_APP_ID_API
            )
            try {
                val jsonObject = JSONObject(s)
                val resultArray = jsonObject.optJSONArray("result")
                if (jsonObject.optInt("status") == 0) {
                    // Two or more UCC records open the picker. One record, or none with client
                    // info as the fallback, goes straight to onboarding.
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
        // Same policy as callAppIInApi: a 50-second timeout and a retry() that never throws.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
            }
        }
        val requestQueue: RequestQueue = Volley.newRequestQueue(this@TopSchemeActivity)
        requestQueue.add(stringRequest)
    }


}
