/*
 * Reuses TopSchemeAdapter's rows for the search screen with its own listener type: an adapter
 * object forwards each of the parent's four events unchanged to it, and scheme names are taken
 * from "schemeName".
 */
package lorvabex.common.topscheme.adapter

import android.content.Context
import org.json.JSONObject

/** The search screen's rows: TopSchemeAdapter's rows, reported to the search screen's listener. */
class SearchSchemeAdapter(context: Context, list: ArrayList<JSONObject>, listener: OnTopSchemeClickListener) :
    TopSchemeAdapter(context, list, object : TopSchemeAdapter.OnTopSchemeClickListener {
        /**
         * The search listener's parameter is nullable, so the parent's non-null object passes
         * straight through.
         */
        override fun onTopSchemeNameClick(mSchemeObj: JSONObject) = listener.onTopSchemeNameClick(mSchemeObj)
        override fun onByClick(mSchemeObj: JSONObject) = listener.onByClick(mSchemeObj)
        override fun onItemClick(position: Int, mJsonData: JSONObject?) = listener.onItemClick(position, mJsonData)
        override fun onAddFavClick(mJObject: JSONObject?) = listener.onAddFavClick(mJObject)
    }) {

    interface OnTopSchemeClickListener {
        fun onItemClick(position: Int, mSchemeObj: JSONObject?)
        fun onTopSchemeNameClick(mSchemeObj: JSONObject?)
        fun onByClick(mSchemeObj: JSONObject)
        fun onAddFavClick(mJObject: JSONObject?)
    }

    // Fills in "" as the parent's third argument, so search callers give only the list and the
    // selected return.
    fun updateList(list: List<JSONObject>, selectedReturn: String) = updateList(list, selectedReturn, "")

    /** The search screen names each plan: the scheme's own name. */
    override fun nameOf(scheme: JSONObject): String = scheme.optString("schemeName")
}
