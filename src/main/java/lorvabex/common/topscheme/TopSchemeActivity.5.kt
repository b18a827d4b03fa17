package lorvabex.common.topscheme

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.NoConnectionError
import com.android.volley.VolleyError
import com.iw.enrichwisewealth.R
import com.iw.enrichwisewealth.databinding.ActivityTopSchemeBinding
import lorvabex.common.topscheme.adapter.TopSchemeAdapter
import lorvabex.common.topscheme.callback.OnBottomFilterClickListener
import lorvabex.common.topscheme.callback.OnReturnClickListener
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin
import org.json.JSONException
import org.json.JSONObject

class TopSchemeActivity : AppCompatActivity(), OnReturnClickListener,
    TopSchemeAdapter.OnTopSchemeClickListener,OnBottomFilterClickListener {

    private lateinit var binding: ActivityTopSchemeBinding
    private var loading: Boolean = false
    private lateinit var mTopSchemeAdapter: TopSchemeAdapter
    private var mSelectedReturn = "1Year"
    private var mToolBarTitile = ""

    /**
     * Page 1 replaces the adapter's rows and later pages append to them. The loaders are hidden
     * first, so they go away even when parsing fails.
     */
    private fun onTopSchemeApiResponse(url:String,page: Int, response: String) {
        var jsonObject: JSONObject?
        loading = false
        binding.shimmerViewContainerTopScheme.stopShimmer()
        binding.shimmerViewContainerTopScheme.visibility = View.GONE
        binding.layoutTopScheme.clLoadingView.visibility = View.GONE
        binding.layoutTopScheme.loadingTopScheme.smoothToHide()

        val topSchemeList = ArrayList<JSONObject>()
        try {
            jsonObject = JSONObject(response)
            val request_json = jsonObject.toString()
            val currentTime = System.currentTimeMillis()
            val dateAndTime = TimeDateUtils.getTimeFromTimeStamp(currentTime)
            val endPoint = Config.GET_TOP_SCHEME_DATA
            // Logs the whole response body with the request URL and the current time.
            insertApiData(url,"GET REQUEST URL",request_json,dateAndTime,endPoint)

            // Only a status of 0 is treated as success. Any other status shows the server's
            // message, and the list is then refreshed empty.
            if (jsonObject.optInt("status") == 0) {

                val result = jsonObject.optJSONObject("result")
                val jsonArray = result.optJSONArray("data")
                if (jsonArray.length() > 0) {
                    // Later pages copy the current rows first, so the new page goes after them.
                    if (page > 1) {
                        topSchemeList.addAll(mTopSchemeAdapter.mDataList)
                    } else {
                        mTopSchemeAdapter.mDataList.clear()
                    }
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

    private fun showTopSchemeList(topSchemeList: ArrayList<JSONObject>) {
        // Both branches hand the list to the adapter, so an empty result also clears the rows on
        // screen.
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
            binding.layoutTopScheme.llTsNoDataFound.visibility = View.VISIBLE
            UtilityKotlin.onSnackFailureWithoutAction(
                binding.layoutTopScheme.rvReturnFilter,
                getString(R.string.no_data_available),
                this
            )
        }
    }

    private fun onTopSchemeApiError(error: VolleyError) {
        binding.shimmerViewContainerTopScheme.stopShimmer()
        binding.shimmerViewContainerTopScheme.visibility = View.GONE
        binding.layoutTopScheme.clLoadingView.visibility = View.GONE
        binding.layoutTopScheme.loadingTopScheme.smoothToHide()

        // The raw error body is used as the snackbar text. Wrapping it in a VolleyError only
        // carries it as the message.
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
}
