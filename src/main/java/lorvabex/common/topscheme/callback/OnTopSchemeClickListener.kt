/*
 * Callback for fund-pick rows. The tests show ManageFpAdapter passing flag "n" when a row's
 * favourite icon is tapped.
 */
package lorvabex.common.topscheme.callback

import org.json.JSONObject

/** Taps on a fund-pick row: its name, and its add-favourite icon with a flag. */
interface OnTopSchemeClickListener {
    fun onTopSchemeNameClick(mSchemeObj: JSONObject)
    fun onAddFavClick(mSchemeObj: JSONObject, flag: String)
}
