/*
 * Receives the tapped row's JSON object from NfoSchemeAdaptr.
 */
package lorvabex.common.nfo

import org.json.JSONObject

/** A tap on an NFO scheme row. */
interface OnNfoItemClickListener {
    fun onNfoItemClick(mNfo: JSONObject)
}
