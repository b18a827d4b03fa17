package lorvabex.common.topscheme

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.enrichwisewealth.R
import lorvabex.activity.AppApplication
import lorvabex.common.allprofiles.BseProfileActivity
import lorvabex.common.allprofiles.MfuProfileActivity
import lorvabex.common.allprofiles.NseProfileActivity
import lorvabex.common.onboarding.OnBoardingActivity
import lorvabex.common.onboarding.SelectOnBoardingUserActivity
import lorvabex.common.topscheme.adapter.TopSchemeAdapter
import lorvabex.common.topscheme.callback.OnBottomFilterClickListener
import lorvabex.common.topscheme.callback.OnReturnClickListener
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.Utils
import org.json.JSONException
import org.json.JSONObject
import java.util.Objects

class TopSchemeActivity : AppCompatActivity(), OnReturnClickListener, TopSchemeAdapter.OnTopSchemeClickListener, OnBottomFilterClickListener {


    private var mSearchTopScheme = ""


    // Objective and Fund
    private var mObjId = ""
    private var mFundId = ""
    private var mObjectiveName = ""
    private var mFundName = ""
    private var mCurrentPageNo = 1
    /**
     * This is the default return period sent with every top-scheme fetch until the user picks
     * another.
     */
    private var mSelectedReturn = "1Year"

    private lateinit var mBundle: Bundle

    internal lateinit var mSession: AppSession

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
                    // More than one record lets the user pick one, so the whole response is passed
                    // on. One record goes straight to onboarding. An empty or absent array falls
                    // back to the caller's client info.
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
            // The server's error body is parsed as JSON and its "error" field shown. A non-JSON
            // body is only printed, so no message reaches the user.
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
                    Toast.makeText(activity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(activity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
                }
            }
        }) {
            // Every request carries the UI language, the current exchange type and the selected
            // user, which is also sent in the query string.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers.put(Config.ACCEPT_LANGUAGE, Utils.getLanguage(activity))
                headers.put(Config.EX_TYPE, AppApplication.sExchangeType)
                headers.put(Config.SELECTED_USER_INFO, Utils.getSelectedUserObject(mSession))
                return headers
            }
        }
        // With Volley's default 2500 ms timeout this allows 37500 ms per attempt, plus the default
        // retries.
        stringRequest.retryPolicy = object : DefaultRetryPolicy(
            DefaultRetryPolicy.DEFAULT_TIMEOUT_MS * 15, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) {}
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.add(stringRequest)
    }

    override fun onItemClick(position: Int, mJsonData: JSONObject?) {

    }

    override fun onByClick(mSchemeObj: JSONObject) {
        // Buying requires a login; otherwise the login dialog is shown and nothing is stored in
        // mBundle.
        if (mSession.hasLoging)
        {
            // Get scheme id from scheme object
            val mSchemeId = Utils.getSchemeIdFromAll(mSchemeObj)
            // mBundle is lateinit and must be set before a buy click, or this throws
            // UninitializedPropertyAccessException. It is reused across clicks, so keys from
            // earlier clicks stay in it.
            mBundle.putString("schemeId", mSchemeId)

            // "schemeGroupName" is preferred whenever the key exists, even if its value is empty.
            if (mSchemeObj.has("schemeGroupName")) {
                mBundle.putString("SchemeName", mSchemeObj.optString("schemeGroupName"))

            } else {
                mBundle.putString("SchemeName", mSchemeObj.optString("schemeName"))
            }


            mBundle.putString("schemeObj", mSchemeObj.toString())
            var mMFUserFlow: String? = ""

            // With multiple exchanges the app-wide exchange type decides, falling back to the
            // session's stored exchange when it is empty; otherwise the first opted exchange wins
            // in the order NSE ("1"), BSE ("2"), MFU ("3").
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

            // Only "1", "2" and "3" open a profile screen and "0" shows a message; any other
            // value, such as "" when no exchange is opted, does nothing on click.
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

    override fun onCategoryClick(returnChosenCategory: String, mObjectiveNameSelected: String,returnChosenFund: String, mFundNameSelected: String, mFundP: String) {
        mObjId = returnChosenCategory
        mObjectiveName = mObjectiveNameSelected
        mFundId = returnChosenFund
        mFundName = mFundNameSelected
        filterSelectedUi()
        // The page number is reset before refetching, so a new category or fund filter always
        // starts from the first page.
        mCurrentPageNo = 1
        callTopSchemeApi(mSearchTopScheme, mCurrentPageNo, mSelectedReturn)
    }

    companion object {



        //    Start BSE
        private fun handleBseUccResponse(dialog: ProgressDialog, activity: TopSchemeActivity, url: String, mClientInfo: JSONObject, response: String?) {
            dialog.dismiss()

            val mCurrentTime1 = TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis())
            // The raw response is logged before parsing, so it is recorded even when the JSON
            // below is malformed. A null response throws here through the !! operator.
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
                            // This mutates the caller's mClientInfo. It is sent without "stepNo"
                            // and flagged bseID=false because no UCC record exists yet.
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
