/*
 * Checks three app rules under Robolectric, going by what each assertion expects: which user
 * record Utils.getSelectedUserObject yields for the stored session and the static client object,
 * how Utils.formatedDate renders date strings, and that two session-expired alerts raised off the
 * main thread leave one dialog on screen.
 */
package lorvabex.utils

import android.os.Looper
import lorvabex.activity.AppApplication
import lorvabex.common.factsheet.FactSheetActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AppRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Clears the session preferences before writing, so no key from an earlier call lingers;
     * Booleans are stored as booleans and every other value as a string.
     */
    private fun selectedUser(vararg values: Pair<String, Any>): JSONObject {
        val editor = context.getSharedPreferences(AppSession.PREFS_NAME, 0).edit().clear()
        for ((key, value) in values) if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value.toString())
        editor.commit()
        return JSONObject(Utils.getSelectedUserObject(AppSession.getInstance(context)))
    }

    @Test
    fun selectedUserIsTheBrokersClientOrTheSessionsOwnUser() {
        // For a broker login the expected uid and levelNo are the client's (101, 5), not the
        // broker's own (900, 2).
        AppApplication.mJsonObjectClient = JSONObject().put("uid", "101").put("levelNo", "5")
        val broker = arrayOf<Pair<String, Any>>("hasLoging" to true, "loginType" to "broker", "uid" to "900", "levelNo" to "2")
        assertEquals("101", selectedUser(*broker).getString("uid"))
        assertEquals("5", selectedUser(*broker).getString("levelNo"))
        // With an empty client object the expected uid is an empty string, not the broker's 900.
        AppApplication.mJsonObjectClient = JSONObject()
        assertEquals("", selectedUser(*broker).getString("uid"))
        val investor = selectedUser("hasLoging" to true, "loginType" to "investor", "uid" to "102", "levelNo" to "5")
        assertEquals("102", investor.getString("uid"))
        assertEquals("5", investor.getString("levelNo"))
    }

    @Test
    fun formatedDateFormatsADateAndLeavesEmptyTextAlone() {
        assertEquals("31 Mar 2027", Utils.formatedDate("2027-03-31"))
        // A full timestamp keeps only its date part: 2026-01-05T00:00:00.000Z gives 05 Jan 2026.
        assertEquals("05 Jan 2026", Utils.formatedDate("2026-01-05T00:00:00.000Z"))
        assertEquals("", Utils.formatedDate(""))
    }

    @Test
    fun sessionExpiredDialogShowsOnceWhenCalledFromANetworkThread() {
        val activity = Robolectric.buildActivity(FactSheetActivity::class.java).setup().get()
        val app = activity.application as AppApplication
        // The same title and tag twice, from a plain thread rather than the main one.
        val caller = Thread { repeat(2) { app.showCommonDailog(activity, "Session expired", "Please login again", "sessionExpired") } }
        caller.start()
        caller.join()
        // The calls come from another thread, so the main looper is idled after join() to run
        // whatever they left for it.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Session expired", shadowOf(dialog).title)
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size)
    }
}
