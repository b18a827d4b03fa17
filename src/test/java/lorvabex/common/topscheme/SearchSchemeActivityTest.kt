/*
 * Checks the toolbar search of SearchSchemeActivity. open builds the activity, waits until the
 * options menu holds action_search and returns that item's SearchView. search also types a query
 * and waits for either rows or a snackbar. The tests cover matching rows, a stale answer arriving
 * late, no-data and error messages, row taps to FactSheetActivity, the buy button's login dialog
 * or profile screen, and back handling.
 */
package lorvabex.common.topscheme

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.iw.enrichwisewealth.R
import lorvabex.AppTest
import lorvabex.activity.AppApplication
import lorvabex.common.allprofiles.BseProfileActivity
import lorvabex.common.allprofiles.MfuProfileActivity
import lorvabex.common.allprofiles.NseProfileActivity
import lorvabex.common.factsheet.FactSheetActivity
import lorvabex.common.topscheme.adapter.SearchSchemeAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class SearchSchemeActivityTest : AppTest() {

    private lateinit var activity: SearchSchemeActivity

    private fun open(): SearchView {
        activity = Robolectric.buildActivity(SearchSchemeActivity::class.java).setup().get()
        // The menu fills after setup, so the item is polled for before the next line, where a
        // missing item would throw.
        waitFor("menu") { activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search) != null }
        return activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
    }

    private val rows: RecyclerView get() = activity.findViewById(R.id.rvScheme)

    private fun search(text: String): SearchView {
        val searchView = open()
        searchView.setQuery(text, false)
        // Either outcome ends the wait, so a query that matches nothing still returns.
        waitFor("search answer") { rows.adapter!!.itemCount > 0 || snackTexts(activity).isNotEmpty() }
        return searchView
    }

    @Test
    fun opensWithAnExpandedSearchFieldAndTypingListsMatchingSchemes() {
        val searchView = search("beacon")
        assertEquals(activity.getString(R.string.search_hint), activity.supportActionBar!!.title)
        // Not iconified means the field opened already expanded.
        assertFalse(searchView.isIconified)
        val names = rowTexts(rows, R.id.tvSchemeName)
        assertTrue(names.isNotEmpty() && names.all { it.startsWith("Beacon") })
        searchView.setQuery("", false)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(0, rows.adapter!!.itemCount)
        searchView.setQuery("equity & debt", false)
        // Exactly this one name must come back, so the & has to reach the request intact.
        waitFor("the scheme named with &") { rowTexts(rows, R.id.tvSchemeName) == listOf("Evergreen Equity & Debt Fund - Direct Growth") }
    }

    @Test
    fun anOlderSearchAnsweredLateDoesNotReplaceTheNewerOne() {
        val release = CountDownLatch(1)
        val relayed = AtomicInteger()
        val accepted = AtomicInteger()
        // The test expects accepted to count the requests the relay has taken, and relayed to
        // count the answers it passes on once release opens. This holds the alpha answer back
        // while beacon is asked and answered.
        heldRelay(release, relayed, accepted).use { relay ->
            session("hostingPath" to ":" + relay.localPort)
            val searchView = open()
            searchView.setQuery("alpha", false)
            waitFor("the alpha search sent") { accepted.get() == 1 }
            // Called with no pairs before beacon. The test then expects beacon to be answered
            // while alpha is still held.
            session()
            searchView.setQuery("beacon", false)
            waitFor("beacon schemes") { rowTexts(rows, R.id.tvSchemeName).let { it.isNotEmpty() && it.all { name -> name.startsWith("Beacon") } } }
            release.countDown()
            waitFor("the alpha answer") { relayed.get() == 1 }
            // Lets the late alpha answer be handled before the last check, which must still find
            // only Beacon rows.
            Thread.sleep(300)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertTrue(rowTexts(rows, R.id.tvSchemeName).all { it.startsWith("Beacon") })
        }
    }

    @Test
    fun noMatchShowsNoData() {
        // zzz matches no scheme, so the list stays empty and the no-data snack appears.
        search("zzz")
        assertEquals(0, rows.adapter!!.itemCount)
        waitForSnacks(activity, activity.getString(R.string.no_data_available))
    }

    @Test
    fun errorsShowTheServersMessageOrNoInternet() {
        session("hasLoging" to true, "loginType" to "investor", "uid" to "999")
        open().setQuery("alpha", false)
        // Uid 999 gets the server's message, followed by the no-data snack.
        waitForSnacks(activity, "Unknown user: 999", activity.getString(R.string.no_data_available))
        // A port bound and closed at once refuses the request, which should end in the no-internet
        // snack.
        session("hostingPath" to ":" + java.net.ServerSocket(0).use { it.localPort })
        open().setQuery("alpha", false)
        waitForSnacks(activity, activity.getString(R.string.no_internet))
        // a 401 asks to log in again and ends with the error body, once
        session("deviceToken" to "expired")
        open().setQuery("alpha", false)
        waitForSnacks(activity, "{\"error\":\"Session expired\"}")
        assertEquals(activity.getString(R.string.txt_session_expired), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun rowAndNameOpenTheFactSheet() {
        search("delta small")
        // The first row's JSON, whose fields the started intent must carry.
        val scheme = (rows.adapter as SearchSchemeAdapter).mDataList[0]
        // Both the whole row and its name view must open the fact sheet with the same extras.
        for (tap in listOf<(View) -> View>({ it }, { it.findViewById(R.id.tvSchemeName) })) {
            layout(rows)
            tap(rows.getChildAt(0)).performClick()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(FactSheetActivity::class.java.name, started.component!!.className)
            assertEquals(scheme.getString("schemeid"), started.getStringExtra("schemeId"))
            assertEquals(scheme.getString("schemeName"), started.getStringExtra("SchemeName"))
            assertEquals(scheme.toString(), started.getStringExtra("schemeObj"))
        }
    }

    @Test
    fun buyAsksToLogInOrOpensTheProfileOfTheExchange() {
        search("gilt")
        layout(rows)
        // While logged out, buy shows the login dialog, whose textView36 reads the login string.
        rows.getChildAt(0).findViewById<View>(R.id.tvBuy).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.login), dialog.findViewById<TextView>(R.id.textView36).text.toString())

        for ((exchange, screen) in listOf("1" to NseProfileActivity::class.java, "2" to BseProfileActivity::class.java, "3" to MfuProfileActivity::class.java)) {
            // Set before each search, which builds a new activity.
            session("hasLoging" to true, "loginType" to "investor", "uid" to "101", "hasMultiExchange" to true)
            // Read at tap time: 1, 2 and 3 pick the Nse, Bse and Mfu profile screens.
            AppApplication.sExchangeType = exchange
            search("gilt")
            layout(rows)
            rows.getChildAt(0).findViewById<View>(R.id.tvBuy).performClick()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            assertEquals("searchScheme", started.getStringExtra("transactionRoute"))
            assertEquals("investmentProfile", started.getStringExtra("type"))
        }
    }

    @Test
    fun backCollapsesTheSearchFieldBeforeLeaving() {
        val searchView = open()
        // The first back only collapses the field; the second one finishes the activity.
        activity.onBackPressed()
        assertTrue(searchView.isIconified)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
