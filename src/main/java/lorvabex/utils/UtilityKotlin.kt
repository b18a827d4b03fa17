/*
 * Shows Material snackbars tinted by outcome: green2 for success and red for failure. One private
 * builder creates each snackbar with LENGTH_LONG and sets its background; callers then change the
 * duration or add an action. Snackbar.make needs a view attached to a layout it can find a parent
 * in, so pass a view that is on screen.
 */
package lorvabex.utils

import android.content.Context
import android.content.res.Resources
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.iw.enrichwisewealth.R

object UtilityKotlin {

    fun onSnackSuccess(view: View, text: String, context: Context) {
        snack(view, text, context, R.color.green2).show()
    }

    /** A failure message that stays until its OK is tapped. */
    fun onSnackFailure(view: View, text: String, context: Context) {
        // setDuration overrides the builder's LENGTH_LONG, so the snackbar stays until OK is
        // tapped or another snackbar replaces it.
        val snackbar = snack(view, text, context, R.color.red).setDuration(Snackbar.LENGTH_INDEFINITE)
        // The action's own listener closes over the snackbar, which is why it is built in two
        // statements.
        snackbar.setAction("OK") { snackbar.dismiss() }.setActionTextColor(ContextCompat.getColor(context, R.color.colorWhite))
        snackbar.show()
    }

    fun onSnackFailureWithoutAction(view: View, text: String, context: Context) {
        snack(view, text, context, R.color.red).show()
    }

    private fun snack(view: View, text: String, context: Context, color: Int): Snackbar {
        val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG)
        snackbar.view.setBackgroundColor(ContextCompat.getColor(context, color))
        return snackbar
    }

    /**
     * Resources.getSystem gives the whole display's width in pixels, not the current window's or a
     * split-screen pane's.
     */
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels
}
