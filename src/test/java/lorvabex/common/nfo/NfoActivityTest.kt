/*
 * Runs NfoActivity under Robolectric and checks its paging, its empty and error states, and where
 * a tapped row leads. Each test sets session values before a build or a later request. It then
 * polls with waitFor or waitForSnacks, because answers arrive off the main thread. tapFirst lays
 * out the list and idles the main looper, so the tap's posted work has run before a test reads the
 * started intent, dialog or toast.
 */
package lorvabex.common.nfo

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.iw.enrichwisewealth.R
import lorvabex.AppTest
import lorvabex.activity.AppApplication
import lorvabex.activity.DomainActivity
import lorvabex.common.allprofiles.BseProfileActivity
import lorvabex.common.allprofiles.MfuProfileActivity
import lorvabex.common.allprofiles.NseProfileActivity
import lorvabex.common.onboarding.OnBoardingActivity
import lorvabex.common.onboarding.SelectOnBoardingUserActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stub.server.StubServer
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
class NfoActivityTest : AppTest() {

    private lateinit var activity: NfoActivity
    /**
     * A getter rather than a stored value, so it follows activity whenever a test builds a new
     * one.
     */
    private val rows: RecyclerView get() = activity.findViewById(R.id.rvNfo)

    private fun open(): NfoActivity {
        activity = Robolectric.buildActivity(NfoActivity::class.java).setup().get()
        // Waits for a first row, so callers can read or tap rows straight away.
        waitFor("first page") { rows.adapter!!.itemCount > 0 }
        return activity
    }

    private fun tapFirst() {
        // An unmeasured RecyclerView has no children, so without this layout getChildAt(0) would
        // return null.
        layout(rows)
        rows.getChildAt(0).performClick()
        // Runs what the click posted, such as a dialog or a started screen, before the caller
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun listsPagesOfTwentySortedByGroupNameUntilAShortPage() {
        open()
        val names = rowTexts(rows, R.id.tvNfoName)
        assertEquals(20, rows.adapter!!.itemCount)
        assertEquals("Alpha Banking Opportunities Fund - NFO", names[0])
        assertEquals(names.sorted(), names)
        // page 2 fails once: the next scroll asks for it again
        session("hostingPath" to ":" + java.net.ServerSocket(0).use { it.localPort })
        layout(rows)
        // The hostingPath set above names a port that port 0 picked and use closed at once. The
        // page 2 request this scroll makes is refused and should end in the no-internet snack.
        rows.scrollBy(0, 100000)
        waitForSnacks(activity, activity.getString(R.string.no_internet))
        session()
        // Backing off the bottom lets the next scroll reach the end again, and that scroll asks
        // for page 2 once more.
        rows.scrollBy(0, -200)
        layout(rows)
        rows.scrollBy(0, 100000)
        // 25 is 20 plus a page 2 of 5 rows. A page shorter than 20 is the last one, so page 3 must
        // never be asked for.
        waitFor("page 2") { rows.adapter!!.itemCount == 25 }
        layout(rows)
        rows.scrollBy(0, 100000)
        // Gives a page-3 request, if one were made, time to be sent and logged before the URL
        // checks.
        Thread.sleep(300)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val urls = apiLog().map { it.url }
        assertTrue(urls.any { it.contains("/api/open/nfoSchemes?filters=[]&orderBy=schemeGroupName&orderByDesc=false&pageSize=20&") && it.endsWith("currentPage=2") })
        assertFalse(urls.any { it.endsWith("currentPage=3") })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvNoNfo).visibility)
    }

    @Test
    fun noSchemesShowsTheEmptyText() {
        // A second stub on a free port serves an empty list, and finally stops it even when the
        // wait fails.
        val empty = StubServer.start(0, Paths.get(System.getProperty("stub.tls.dir")), Paths.get("src/test/resources/empty-data.json"))
        try {
            session("hostingPath" to ":" + empty.port())
            activity = Robolectric.buildActivity(NfoActivity::class.java).setup().get()
            // The first-row wait in open could never succeed here, so the test builds the activity
            // directly and polls for the empty text.
            waitFor("empty text") { activity.findViewById<View>(R.id.tvNoNfo).visibility == View.VISIBLE }
            assertEquals(0, rows.adapter!!.itemCount)
        } finally {
            empty.stop()
        }
    }

    @Test
    fun errorsShowTheServersMessageOrNoInternet() {
        // Uid 999 gets an error answer whose message the snack must show unchanged, with the empty
        // text visible.
        session("hasLoging" to true, "loginType" to "investor", "uid" to "999")
        activity = Robolectric.buildActivity(NfoActivity::class.java).setup().get()
        waitForSnacks(activity, "Unknown user: 999")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvNoNfo).visibility)
        // A freed port again, this time for the first page, which must end in the no-internet
        // snack.
        session("hostingPath" to ":" + java.net.ServerSocket(0).use { it.localPort })
        activity = Robolectric.buildActivity(NfoActivity::class.java).setup().get()
        waitForSnacks(activity, activity.getString(R.string.no_internet))
    }

    @Test
    fun tapAsksToLogInOrOpensTheProfileOfTheExchange() {
        open()
        tapFirst()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // textView36 is the login choice: it must start DomainActivity and dismiss the dialog.
        dialog.findViewById<View>(R.id.textView36).performClick()
        assertEquals(DomainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(dialog.isShowing)

        session("hasLoging" to true, "loginType" to "investor", "uid" to "101", "hasMultiExchange" to true)
        open()
        for ((exchange, screen) in listOf("1" to NseProfileActivity::class.java, "2" to BseProfileActivity::class.java, "3" to MfuProfileActivity::class.java)) {
            // Set before each tap, because the tap reads it then. 1, 2 and 3 select the Nse, Bse
            // and Mfu profile screens, and 0 below gets a refusal toast instead.
            AppApplication.sExchangeType = exchange
            tapFirst()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            assertEquals("nfo", started.getStringExtra("transactionRoute"))
            assertEquals("Alpha Banking Opportunities Fund - NFO", started.getStringExtra("SchemeName"))
        }
        AppApplication.sExchangeType = "0"
        tapFirst()
        assertEquals("Profile Creation not allowed. Please contact Administrator", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** A BSE lead's tap: client info, then the lookup of the session's exchange. */
    private fun onboard(uid: String, exchange: String): android.content.Intent {
        // hasBseOpted with lead 1 sends the tap through the client-info call first.
        // exchangeNseBseMfu picks which exchange's lookup follows.
        session("hasLoging" to true, "loginType" to "investor", "uid" to uid, "hasBseOpted" to true, "lead" to "1", "exchangeNseBseMfu" to exchange)
        open()
        tapFirst()
        // The screen starts only after network answers arrive. peek leaves the intent queued so
        // the next line can take it.
        waitFor("onboarding screen") { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun bseLeadTapRunsTheLookupOfItsExchange() {
        var started = onboard("101", "1")
        assertEquals(SelectOnBoardingUserActivity::class.java.name, started.component!!.className)
        assertEquals(2, JSONObject(started.getStringExtra("result")!!).getJSONArray("result").length())
        assertEquals("localhost", started.getStringExtra("domain_name"))

        started = onboard("102", "1")
        assertEquals(OnBoardingActivity::class.java.name, started.component!!.className)
        assertEquals("5021", JSONObject(started.getStringExtra("result")!!).getString("iin"))
        assertEquals("normal", started.getStringExtra("route"))

        started = onboard("102", "2")
        assertEquals(OnBoardingActivity::class.java.name, started.component!!.className)
        assertEquals("U1021", JSONObject(started.getStringExtra("result")!!).getString("ucc"))
        assertNull(started.getStringExtra("route"))

        started = onboard("103", "2")
        val clientInfo = JSONObject(started.getStringExtra("result")!!)
        assertEquals("A103", clientInfo.getString("appid"))
        assertFalse(clientInfo.has("stepNo"))
        // With true as the default, this check fails unless the extra is present and false.
        assertFalse(started.getBooleanExtra("bseID", true))

        started = onboard("101", "3")
        assertEquals(SelectOnBoardingUserActivity::class.java.name, started.component!!.className)
        // For 103, the exchange 3 record carries stepNo, unlike the exchange 2 record checked
        // above.
        started = onboard("103", "3")
        assertEquals(OnBoardingActivity::class.java.name, started.component!!.className)
        assertTrue(JSONObject(started.getStringExtra("result")!!).has("stepNo"))

        assertTrue(apiLog().any { it.endPoint == lorvabex.utils.Config.GET_CLIENT_INFO_API && it.url.contains("investorUid=103") })
    }

    @Test
    fun clientInfoFailureShowsTheServersMessage() {
        // Uid 104 has no client info, so the tap ends in the server's toast and starts nothing.
        session("hasLoging" to true, "loginType" to "investor", "uid" to "104", "hasBseOpted" to true, "lead" to "1", "exchangeNseBseMfu" to "2")
        open()
        tapFirst()
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "No client info for investor 104" }
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
