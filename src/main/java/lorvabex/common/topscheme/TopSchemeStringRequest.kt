/*
 * Volley GET request that adds the session's device token and the UI language to every send.
 */
package lorvabex.common.topscheme

import android.content.Context
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.Utils

/** GET request of the top-scheme screens, sent with the session's token and the UI language. */
open class TopSchemeStringRequest(
    url: String,
    private val context: Context,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(Method.GET, url, listener, errorListener) {

    override fun getHeaders(): MutableMap<String, String> {
        // A fresh map per call; both values are read when Volley asks for headers at send time,
        // not when the request is built.
        val headers = HashMap<String, String>()
        headers["Authorization"] = AppSession.getInstance(context).deviceToken
        headers[Config.ACCEPT_LANGUAGE] = Utils.getLanguage(context)
        return headers
    }
}
