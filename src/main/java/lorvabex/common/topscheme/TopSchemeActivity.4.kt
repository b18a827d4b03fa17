package lorvabex.common.topscheme

import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.RetryPolicy
import com.android.volley.Response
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
import lorvabex.utils.Utils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Lists top schemes page by page. The endpoint and filters depend on the broker domain, the login
 * state, the login type and the selected client.
 */
class TopSchemeActivity : AppCompatActivity() , OnReturnClickListener, TopSchemeAdapter.OnTopSchemeClickListener  , OnBottomFilterClickListener{

    lateinit var mSession: AppSession

    /**
     * These flags become the hasNseCode, hasBseCode and hasMfuCode filters. They start false and
     * are only ever set to true.
     */
    private var hasNse      = false
    private var hasBse      = false
    private var hasMfu      = false

    private var mObjId      = ""
    private var mFundId     = ""
    /**
     * Pages are 1-based, and every request asks for 20 rows.
     */
    private var mCurrentPageNo = 1

    private lateinit var binding: ActivityTopSchemeBinding

    // Builds the top-scheme list URL from the session and filter state, then sends it with Volley.
    private fun callTopSchemeApi(mSchemeName: String,page: Int,mSelectedReturnChosen: String) {
        // mCurrentPageNo is updated before the request, so the error handler uses it to choose
        // between the empty message and keeping the current list.
        mCurrentPageNo = page
        val dataJsonArray = JSONArray()
        // Later pages show the bottom loading view over the existing rows. Page 1 shows the
        // shimmer instead.
        if (page>1){
            binding.layoutTopScheme.clLoadingView.visibility = View.VISIBLE
            binding.layoutTopScheme.loadingTopScheme.smoothToShow()
            binding.shimmerViewContainerTopScheme.stopShimmer()
            binding.shimmerViewContainerTopScheme.visibility = View.GONE
        }else {
            binding.layoutTopScheme.clLoadingView.visibility = View.GONE
            binding.layoutTopScheme.loadingTopScheme.smoothToHide()
            binding.shimmerViewContainerTopScheme.stopShimmer()
            binding.shimmerViewContainerTopScheme.visibility = View.VISIBLE
        }

        // Filters are sent as an array of single-key objects in this fixed order, e.g.
        // [{"ratio":"false"},{"schemeNameLike":"abc"},{"objectiveid":""},{"fundid":""},{"hasNseCode":false},{"hasBseCode":false},{"hasMfuCode":false}].
        // Empty ids are sent as empty strings.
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

        var url : String = ""
        // A non-empty broker domain becomes the host. With no domain and no login, the demo host
        // is used.
        if (!TextUtils.isEmpty(mSession.getUserBrokerDomain())){
            // Without a login, the open-data endpoint is used and the broker domain is also passed
            // as the domain parameter.
            if (!mSession.getHasLoging()){
                url = "https://"+mSession.getUserBrokerDomain()+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_OPEN_DATA+""+"?domain="+mSession.getUserBrokerDomain()+""+"&currentPage="+page+""+"&pageSize="+20+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+dataJsonArray+""
            }else {
                if (mSession.getLoginType() == "broker"){
                    // A broker with no selected client (empty mJsonObjectClient) gets the broker
                    // endpoint with the full filter array. A selected client switches to the
                    // exchange list scoped by selectedUser.
                    if (AppApplication.mJsonObjectClient.length()==0){
                        url = "https://"+mSession.getUserBrokerDomain()+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_BROKER_DATA+""+"?currentPage="+page+""+"&pageSize="+20+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+dataJsonArray+""
                    }else {
                        val dataJsonArrayApplicableFunction = JSONArray()
                        // dataObject2 to dataObject4 are the same instances already in
                        // dataJsonArray, so re-putting them only rewrites identical values. This
                        // shorter array carries just the name, objective and fund filters, because
                        // the exchange goes as its own query parameter.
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
                            // This branch is only reached when logged in as broker, so the
                            // condition always holds and uid and levelNo come from the selected
                            // client in AppApplication.mJsonObjectClient.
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

                        // Exchange code "1" selects NSE and "2" selects BSE. Any other value,
                        // including empty, selects MFU. The matching field is set to true and
                        // nothing in this class resets it, so later calls also send it inside the
                        // seven-item filter array.
                        if (mSession.getExchangeNseBseMfu() == "1"){
                            hasNse = true
                            // The query starts at currentPage= with no '?' added here, so it
                            // relies on Config.GET_TOP_SCHEME_LIST_NSE ending in the separator.
                            // The same endpoint serves all three exchanges, and only the
                            // hasXxxCode parameter differs.
                            url = "https://"+mSession.getUserBrokerDomain()+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_LIST_NSE+""+"currentPage="+page+""+"&pageSize="+20+""+"&hasNseCode="+hasNse+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+dataJsonArrayApplicableFunction+""+"&selectedUser="+dataObject+""
                        }else if (mSession.getExchangeNseBseMfu() == "2"){
                            hasBse = true
                            url = "https://"+mSession.getUserBrokerDomain()+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_LIST_NSE+""+"currentPage="+page+""+"&pageSize="+20+""+"&hasBseCode="+hasBse+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+dataJsonArrayApplicableFunction+""+"&selectedUser="+dataObject+""
                        }else {
                            hasMfu = true
                            url = "https://"+mSession.getUserBrokerDomain()+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_LIST_NSE+""+"currentPage="+page+""+"&pageSize="+20+""+"&hasMfuCode="+hasMfu+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+dataJsonArrayApplicableFunction+""+"&selectedUser="+dataObject+""
                        }
                    }
                }else {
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
                        // This branch is only reached for a non-broker login, so the condition is
                        // always false and uid and levelNo come from the session.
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
                        url = "https://"+mSession.getUserBrokerDomain()+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_LIST_NSE+""+"currentPage="+page+""+"&pageSize="+20+""+"&hasNseCode="+hasNse+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+dataJsonArrayApplicableFunction+""+"&selectedUser="+dataObject+""
                    }else if (mSession.getExchangeNseBseMfu() == "2"){
                        hasBse = true
                        url = "https://"+mSession.getUserBrokerDomain()+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_LIST_NSE+""+"currentPage="+page+""+"&pageSize="+20+""+"&hasBseCode="+hasBse+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+dataJsonArrayApplicableFunction+""+"&selectedUser="+dataObject+""
                    }else {
                        hasMfu = true
                        url = "https://"+mSession.getUserBrokerDomain()+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_LIST_NSE+""+"currentPage="+page+""+"&pageSize="+20+""+"&hasMfuCode="+hasMfu+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+dataJsonArrayApplicableFunction+""+"&selectedUser="+dataObject+""
                    }
                }
            }
        }else {
            if (!mSession.getHasLoging()){
                // The demo host uses domain=demo with the same paging and ordering as the branded
                // open-data call.
                url = "https://demo"+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_OPEN_DATA+""+"?domain=demo"+""+"&currentPage="+page+""+"&pageSize="+20+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+dataJsonArray+""
            }else{
                if (mSession.getLoginType() == "broker"){
                    if (AppApplication.mJsonObjectClient.length()==0){
                        url = "https://"+mSession.getUserBrokerDomain()+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_BROKER_DATA+""+"?currentPage="+page+""+"&pageSize="+20+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+dataJsonArray+""
                    }else {
                        url = "https://"+mSession.getUserBrokerDomain()+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_BROKER_DATA+""+"?currentPage="+page+""+"&pageSize="+20+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+dataJsonArray+""
                    }
                }else {
                    // A logged-in non-broker with no broker domain gets GET_TOP_SCHEME_DATA, with
                    // the user taken from Utils.getSelectedUserObject.
                    url = "https://"+mSession.getUserBrokerDomain()+""+mSession.getHostingPath()+""+Config.GET_TOP_SCHEME_DATA+""+"?currentPage="+page+""+"&pageSize="+20+""+"&orderBy="+mSelectedReturnChosen+""+"&orderByDesc=true&filters="+dataJsonArray+""+"&selectedUser="+Utils.getSelectedUserObject(mSession)
                }
            }
        }

        val stringRequest = object : StringRequest(
            Method.GET,url, Response.Listener { response ->
                try{
                    binding.shimmerViewContainerTopScheme.stopShimmer()
                    binding.shimmerViewContainerTopScheme.visibility = View.GONE
                    binding.layoutTopScheme.clLoadingView.visibility = View.GONE
                    binding.layoutTopScheme.loadingTopScheme.smoothToHide()
                    // Page 1 replaces mList with a fresh list and builds a new adapter on it.
                    // Later pages pass the same mList to setTopSchemeList and only notify, so the
                    // adapter from page 1 keeps showing it.
                    if (page==1){
                        // The URL and raw response are logged only for page 1.
                        logDebug("TopSchemeActivity","getLinearLayoutManager url->"+url,"i")
                        logDebug("TopSchemeActivity","getLinearLayoutManager response->"+response,"i")
                        mList = ArrayList()
                        mList!!.clear()
                        if (!TextUtils.isEmpty(response)){
                            mTopSchemeModel.setTopSchemeList(mList!!,response)
                            // The list is shown when parsing produced at least one row. Otherwise
                            // page 1 falls back to the empty message.
                            if (mList!!.size>0){
                                binding.layoutTopScheme.llCubicMsg.goneView()
                                binding.layoutTopScheme.llHeaderTopScheme.visibleView()
                                binding.layoutToppick.llHeaderSubTopScheme.visibleView()
                                binding.layoutTopScheme.rvTopScheme.visibleView()
                                mAdapter = TopSchemeAdapter(mList!!,this,this)
                                val layoutManager = GridLayoutManager(this,1)

                                binding.layoutTopScheme.rvTopScheme.layoutManager = layoutManager
                                binding.layoutTopScheme.rvTopScheme.adapter = mAdapter
                                mAdapter!!.notifyDataSetChanged()

                                binding.layoutTopScheme.rvTopScheme.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                        super.onScrolled(recyclerView, dx, dy)
                                        // The field firstVisibleItem receives the last visible
                                        // position, which the end-of-list check below uses.
                                        firstVisibleItem = layoutManager.findLastVisibleItemPosition()
                                        if (dx > 0) {
                                            currentItem = layoutManager.childCount
                                            totalItem = layoutManager.getItemCount()
                                            // A next page is requested when childCount plus the
                                            // last visible position equals the item count.
                                            // isScrolling is cleared first so further scroll
                                            // events don't request the same page again.
                                            if (isScrolling && currentItem + firstVisibleItem == totalItem) {
                                                isScrolling = false

                                                mCurrentPageNo++
                                                callTopSchemeApi(mSchemeName,mCurrentPageNo,mSelectedReturnChosen)
                                            }
                                        }
                                    }
                                })
                            }else {
                                if (mCurrentPageNo==1){
                                    binding.layoutTopScheme.llCubicMsg.visibleView()
                                    binding.layoutTopScheme.llHeaderTopScheme.goneView()
                                    binding.layoutToppick.llHeaderSubTopScheme.goneView()
                                    binding.layoutTopScheme.rvTopScheme.goneView()
                                }else {
                                    binding.layoutTopScheme.llCubicMsg.goneView()
                                    binding.layoutTopScheme.llHeaderTopScheme.visibleView()
                                    binding.layoutToppick.llHeaderSubTopScheme.visibleView()
                                    binding.layoutTopScheme.rvTopScheme.visibleView()
                                }
                            }
                        }else {
                            // An empty response body on page 1 is treated like no results.
                            binding.layoutTopScheme.llCubicMsg.visibleView()
                            binding.layoutTopScheme.llHeaderTopScheme.goneView()
                            binding.layoutToppick.llHeaderSubTopScheme.goneView()
                            binding.layoutTopScheme.rvTopScheme.goneView()
                        }
                    }else {
                        if (!TextUtils.isEmpty(response)){
                            mTopSchemeModel.setTopSchemeList(mList!!,response)
                            // This restores the page number of this response, since the scroll
                            // listener may already have advanced it.
                            mCurrentPageNo = page
                            if (mList!!.size>0){
                                binding.layoutTopScheme.llCubicMsg.goneView()
                                binding.layoutTopScheme.llHeaderTopScheme.visibleView()
                                binding.layoutToppick.llHeaderSubTopScheme.visibleView()
                                binding.layoutTopScheme.rvTopScheme.visibleView()
                                mAdapter!!.notifyDataSetChanged()
                            }else {
                                if (mCurrentPageNo==1){
                                    binding.layoutTopScheme.llCubicMsg.visibleView()
                                    binding.layoutTopScheme.llHeaderTopScheme.goneView()
                                    binding.layoutToppick.llHeaderSubTopScheme.goneView()
                                    binding.layoutTopScheme.rvTopScheme.goneView()
                                }else {
                                    binding.layoutTopScheme.llCubicMsg.goneView()
                                    binding.layoutTopScheme.llHeaderTopScheme.visibleView()
                                    binding.layoutToppick.llHeaderSubTopScheme.visibleView()
                                    binding.layoutTopScheme.rvTopScheme.visibleView()
                                }
                            }
                        }
                    }
                }catch (e: Throwable){}
            }, Response.ErrorListener { error ->
                try{
                    binding.shimmerViewContainerTopScheme.stopShimmer()
                    binding.shimmerViewContainerTopScheme.visibility = View.GONE
                    binding.layoutTopScheme.clLoadingView.visibility = View.GONE
                    binding.layoutTopScheme.loadingTopScheme.smoothToHide()
                    val errorJsonObject = JSONObject()
                    // Failures are added to the log list with errorCode "devuser" and the Volley
                    // error text.
                    errorJsonObject.put("errorCode", "devuser")
                    errorJsonObject.put("errorMsg", error.toString())
                    Utils.addToLogList(errorJsonObject)
                    logDebug("TopSchemeActivity","getLinearLayoutManager>>>>>>error>>>>>"+error, "i")
                    // A failed first page shows the empty message. A failed later page leaves the
                    // rows already loaded visible.
                    if (mCurrentPageNo==1){
                        binding.layoutTopScheme.llCubicMsg.visibleView()
                        binding.layoutTopScheme.llHeaderTopScheme.goneView()
                        binding.layoutToppick.llHeaderSubTopScheme.goneView()
                        binding.layoutTopScheme.rvTopScheme.goneView()
                    }else{
                        binding.layoutTopScheme.llCubicMsg.goneView()
                        binding.layoutTopScheme.llHeaderTopScheme.visibleView()
                        binding.layoutToppick.llHeaderSubTopScheme.visibleView()
                        binding.layoutTopScheme.rvTopScheme.visibleView()
                    }
                }catch (e: Throwable){}
            }
        ) {
            override fun getHeaders(): Map<String, String> {
                val headers = java.util.HashMap<String, String>()
                headers["Content-Type"] = "application/json; charset=UTF-8"
                // getDeviceToken() must be non-null, or !! throws while the request builds its
                // headers.
                headers["Authorization"] = mSession.getDeviceToken()!!
                return headers
            }
        }

        stringRequest.setRetryPolicy(object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                // The per-attempt timeout is in milliseconds, 50000 ms = 50 s.
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            override fun retry(error: VolleyError) {
                // A 401 response shows the session-expired dialog tagged "sessionExpired".
                if (error.networkResponse.statusCode==401){
                    (application as AppApplication).showCommonDailog(this@TopSchemeActivity,getString(R.string.txt_session_expired),getString(R.string.txt_please_login_again_for_continue),"sessionExpired")
                }
            }
        })
        val rQueue = Volley.newRequestQueue(this)
        rQueue.add(stringRequest)
    }

}
