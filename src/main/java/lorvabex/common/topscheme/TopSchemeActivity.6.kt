package lorvabex.common.topscheme

import android.app.Activity
import android.text.TextUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.iw.enrichwisewealth.R
import com.iw.enrichwisewealth.databinding.ActivityTopSchemeBinding
import lorvabex.activity.AppApplication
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
 * Acts as the listener for return-period picks, scheme clicks and bottom-filter actions, so those
 * callbacks land here rather than in the adapters.
 */
class TopSchemeActivity : AppCompatActivity(), OnReturnClickListener,
    TopSchemeAdapter.OnTopSchemeClickListener, OnBottomFilterClickListener {
    private lateinit var binding: ActivityTopSchemeBinding
    private var mSelectedReturn = "1Year"
    private var mObjId = ""
    lateinit var mSession: AppSession
    private lateinit var mCategoryList: JSONObject
    private var mToolBarTitile = ""
    private var mSearchTopScheme = ""
    private var mCurrentPageNo: Int = 1
    private var mCatList: ArrayList<JSONObject> = arrayListOf()
    private var mSelectedCatName = ""

    private fun callTopSchemeObjectiveApi() {
        var url: String
        // With no broker domain saved, requests go to the "demo" subdomain; otherwise to the
        // broker's own domain. The path and query are the same either way.
        url = if (TextUtils.isEmpty(mSession.userBrokerDomain)) {
            // Signed-out users get the open endpoint with no selectedUser. A broker with no client
            // chosen (empty mJsonObjectClient) gets the broker endpoint. Everyone else gets the
            // client endpoint tagged with the selected user.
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
                    // Only status 0 counts as success. The whole response is kept, and the
                    // category dropdown is built only on the top SIP screen.
                    if (status == 0) {
                        mCategoryList = jsonObject
                        if(mToolBarTitile==getString(R.string.dashboard_top_sip_title)) {
                            setCategoryFilterUi(mCategoryList)
                        }
                    } else {
                        // Resetting to an empty object means later reads find no "result" and fall
                        // back to "All" only.
                        mCategoryList = JSONObject()
                        UtilityKotlin.onSnackFailure(
                            binding.layoutTopScheme.rvReturnFilter,
                            jsonObject.optString("message"),
                            this@TopSchemeActivity
                        )
                    }
                    // The response is logged whatever its status, always under the
                    // GET_TOP_SCHEME_OBJ_DATA key, even when the open or broker endpoint was
                    // called.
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
                // A server body is shown as the message, and a lost connection shows the
                // no-internet text. Any other error only clears mCategoryList.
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

        // Volley calls retry() after a failure; a 401 here raises the session-expired dialog.
        stringRequest.retryPolicy = object : RetryPolicy {
            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                        this@TopSchemeActivity, getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                }
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            // Volley reads this value in milliseconds, so 50000 is a 50-second timeout.
            override fun getCurrentTimeout(): Int {
                return 50000
            }
        }

        // Each call creates a fresh request queue for this activity.
        val requestQueue = Volley.newRequestQueue(this@TopSchemeActivity)
        requestQueue.add(stringRequest)
    }

    /**
     * The list shown always begins with "All", followed by each "objective" in server order. A
     * "result" entry without "objective" throws from getString.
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
                // The pick is matched by name, so if two objectives share a name, the first one
                // wins.
                if (msCategory != "All") {
                    for (m in 0 until mArrayList.size) {
                        if (mArrayList[m].equals(msCategory)) {
                            mSelectedCatName = mArrayList[m]
                            // mArrayList starts with "All", so its indices are one ahead of mCatList
                            val mJsonObjectSelectedCatId =
                                mCatList[m - 1]
                            mObjId = mJsonObjectSelectedCatId.optString("objectiveid")
                            // A new category always restarts paging at page 1 and keeps the
                            // current search text and return period.
                            mCurrentPageNo=1
                            Utils.hideKeyboard(this as Activity)
                            callTopSchemeApi(mSearchTopScheme, mCurrentPageNo,mSelectedReturn)
                            break
                        }
                    }
                }
                else
                {
                    mCurrentPageNo=1
                    // An empty mObjId removes the objective filter from the next top-scheme
                    // request.
                    mObjId = ""
                    Utils.hideKeyboard(this as Activity)
                    callTopSchemeApi(mSearchTopScheme, mCurrentPageNo,mSelectedReturn)
                }


            }
    }



}
