package lorvabex.common.topscheme

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.iw.enrichwisewealth.R
import com.iw.enrichwisewealth.databinding.ActivityTopSchemeBinding
import lorvabex.activity.AppApplication
import lorvabex.activity.DomainActivity
import lorvabex.activity.LoginActivity
import lorvabex.common.factsheet.FactSheetActivity
import lorvabex.common.topscheme.adapter.TopSchemeAdapter
import lorvabex.common.topscheme.callback.OnBottomFilterClickListener
import lorvabex.common.topscheme.callback.OnReturnClickListener
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.Utils
import org.json.JSONException
import org.json.JSONObject

/**
 * Screen listing top schemes. It loads fund data from the broker's domain and opens a scheme's
 * fact sheet when its name is tapped.
 */
class TopSchemeActivity : AppCompatActivity(), OnReturnClickListener, TopSchemeAdapter.OnTopSchemeClickListener, OnBottomFilterClickListener {





    /**
     * Stays null until the first response arrives. It becomes an empty object after a failed
     * status or a network error.
     */
    private var mFundListObj: JSONObject? = null



    /**
     * Reused for every scheme tap, so each click overwrites the same keys. Being lateinit, it must
     * be set before the first tap or access throws.
     */
    private lateinit var mBundle: Bundle

    private lateinit var binding: ActivityTopSchemeBinding
    internal lateinit var mSession: AppSession


    /**
     * Chooses one of three endpoints. Logged-out users get the open list. A broker with no client
     * selected gets the broker list. Everyone else gets the per-user list, with the selected user
     * attached.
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
            // With no broker domain stored, the same three choices go to the "demo" host instead.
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

                // A status of 0 means success. A missing "result" keeps the previous list rather
                // than clearing it.
                if (jsonObject.optInt("status") == 0) {

                    val mJSONObject = jsonObject.optJSONObject("result")
                    if (mJSONObject != null) {
                        mFundListObj = mJSONObject
                    }

                } else {
                    // Any other status clears the list and shows the server's "message" text.
                    mFundListObj = JSONObject()
                    UtilityKotlin.onSnackFailure(binding.layoutTopScheme.rvReturnFilter, jsonObject.optString("message"), this)
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            mFundListObj = JSONObject()
            // When the server sent a body, its raw bytes are shown as the error text. With no
            // body, only a missing connection produces a message; other errors show nothing.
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


        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                // Volley timeouts are in milliseconds, so this is 50 seconds per attempt.
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 reply is treated as an expired session, and the user is asked to log in
                // again.
                if (error.networkResponse.statusCode == 401) {
                    val application = application as AppApplication
                    application.showCommonDailog(this@TopSchemeActivity, getString(R.string.txt_session_expired)
                            , getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                }
            }
        }
        val mRequest = Volley.newRequestQueue(this)
        mRequest.add(stringRequest)
    }

    fun showLoginDialog(context: Context) {
        val builder = AlertDialog.Builder(context)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Reuses the fact-sheet PDF dialog layout, relabelling its title, message and buttons for
        // a login prompt.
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
        // Transparent, so only the layout's own background shows behind the dialog.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        txtno.setOnClickListener { dialog.dismiss() }
        txtyes.setOnClickListener {
            // The "Mint" build goes straight to login. Every other build asks for the broker
            // domain first.
            if (!getString(com.wang.avi.R.string.app_name).equals("Mint", ignoreCase = true)) {
                startActivity(Intent(this@TopSchemeActivity, DomainActivity::class.java))
            } else {
                startActivity(Intent(this@TopSchemeActivity, LoginActivity::class.java))
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun onTopSchemeNameClick(mSchemeObj: JSONObject) {
        val schemeId = Utils.getSchemeIdFromAll(mSchemeObj)
        mBundle.putString("schemeId", schemeId)
        // A group name takes priority over the plain scheme name as the title passed on.
        if (mSchemeObj.has("schemeGroupName"))
            mBundle.putString("SchemeName", mSchemeObj.optString("schemeGroupName"))
        else
            mBundle.putString("SchemeName", mSchemeObj.optString("schemeName"))
        mBundle.putString("schemeObj",mSchemeObj.toString())

        val intent = Intent(this@TopSchemeActivity, FactSheetActivity::class.java)
        intent.putExtras(mBundle)
        startActivity(intent)
    }
}
