/*
 * Drives TopSchemeActivity against the stub and covers period chips and their sort keys, SIP mode
 * chosen by the toolbar title extra, paging, name search, the filter sheet and its chips,
 * fact-sheet and buy taps, errors, and how the request URL follows the session. open builds
 * through a kept ActivityController, so a test can later deliver a new intent, and waits for the
 * first page. binding and periodLabels read private fields by reflection, so renaming binding or
 * mYearReturnList breaks them. topSchemeUrls keeps only topSchemes calls from the API log and
 * URL-decodes them, so checks can match literal JSON.
 */
package lorvabex.common.topscheme

import android.app.SearchManager
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.iw.enrichwisewealth.R
import com.iw.enrichwisewealth.databinding.ActivityTopSchemeBinding
import lorvabex.AppTest
import lorvabex.activity.AppApplication
import lorvabex.activity.DomainActivity
import lorvabex.common.allprofiles.BseProfileActivity
import lorvabex.common.allprofiles.MfuProfileActivity
import lorvabex.common.allprofiles.NseProfileActivity
import lorvabex.common.factsheet.FactSheetActivity
import lorvabex.common.onboarding.OnBoardingActivity
import lorvabex.common.onboarding.SelectOnBoardingUserActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class TopSchemeActivityTest : AppTest() {

    /**
     * Spread into session with more pairs after it. bseLeadBuyRunsTheOnboardingChain appends a
     * second uid and expects it to replace 101.
     */
    private val investor = arrayOf<Pair<String, Any>>("hasLoging" to true, "loginType" to "investor", "uid" to "101", "levelNo" to "5", "deviceToken" to "t")

    /**
     * Kept from the last open so a test can send it a new intent; it stays null until open runs.
     */
    private var controller: ActivityController<TopSchemeActivity>? = null

    private fun open(title: String? = null): TopSchemeActivity {
        val intent = Intent(context, TopSchemeActivity::class.java)
        // The extra is put only when a title is given. The SIP title switches the screen to SIP
        // periods and shows the category field.
        if (title != null) intent.putExtra("toolBarTitle", title)
        controller = Robolectric.buildActivity(TopSchemeActivity::class.java, intent).setup()
        val activity = controller!!.get()
        // Waits for a first row, so tests can read or tap rows straight away.
        waitFor("first page") { activity.rows().adapter!!.itemCount > 0 }
        return activity
    }

    /**
     * Read by reflection, forcing access, every time it is used.
     */
    private val TopSchemeActivity.binding: ActivityTopSchemeBinding
        get() = TopSchemeActivity::class.java.getDeclaredField("binding").apply { isAccessible = true }.get(this) as ActivityTopSchemeBinding

    private fun TopSchemeActivity.rows(): RecyclerView = binding.layoutTopScheme.rvTopScheme

    private fun TopSchemeActivity.names() = rowTexts(rows(), R.id.tvSchemeName)

    private fun TopSchemeActivity.returns() = rowTexts(rows(), R.id.tvSchemeReturn).map { it.removeSuffix("%").toDouble() }

    /**
     * Decoding lets checks match braces, quotes and brackets as written.
     */
    private fun topSchemeUrls() = apiLog().filter { it.endPoint.contains("topSchemes") }.map { android.net.Uri.decode(it.url) }

    private fun TopSchemeActivity.pickPeriod(label: String) {
        val chips = binding.layoutTopScheme.rvReturnFilter
        // Scrolling to the label's index first makes its chip bound and laid out, because only
        // bound children are searched below. first throws if no chip matches.
        chips.scrollToPosition(periodLabels(this).indexOf(label))
        layout(chips)
        (0 until chips.childCount).map { chips.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvReturnFs).text == label }.performClick()
    }

    /**
     * The chip labels in list order, taken from the activity's list of FactSheetYearReturn items.
     */
    private fun periodLabels(activity: TopSchemeActivity): List<String> =
        (TopSchemeActivity::class.java.getDeclaredField("mYearReturnList").apply { isAccessible = true }.get(activity) as List<*>)
            .map { (it as FactSheetYearReturn).yearReturn }

    @Test
    fun opensWithPeriodChipsAndFirstPageSortedByOneYear() {
        val activity = open()
        assertEquals(activity.getString(R.string.txt_top_scheme), activity.binding.tvToolbarTopScheme.text.toString())
        // The 11 return periods of normal mode; SIP mode below has 5.
        assertEquals(listOf("1D", "7D", "15D", "30D", "3M", "6M", "1Y", "2Y", "3Y", "5Y", "10Y"), periodLabels(activity))
        assertEquals(View.VISIBLE, activity.binding.filterTopScheme.visibility)
        assertEquals(View.GONE, activity.binding.layoutTopScheme.tiCategory.visibility)
        assertEquals(20, activity.rows().adapter!!.itemCount)
        val returns = activity.returns()
        // Rows come with the highest return first.
        assertEquals(returns.sortedDescending(), returns)
        // Three calls are expected, topSchemes, objectives and funds, and the next lines check
        // each one.
        waitFor("objectives and funds logged") { apiLog().size >= 3 }
        val log = apiLog()
        // The default sort is 1Year descending, on page 1 with 20 rows per page.
        assertTrue(log.any { it.url.contains("/api/open/topSchemes?domain=localhost&currentPage=1&pageSize=20&orderBy=1Year&orderByDesc=true") })
        assertTrue(log.any { it.url.contains("/api/open/objectives?") && it.response.contains("Large Cap") })
        assertTrue(log.any { it.url.contains("/api/open/funds?") && it.response.contains("Cedar Mutual Fund") })
    }

    @Test
    fun periodChipReloadsSortedByItsKey() {
        val activity = open()
        activity.pickPeriod("6M")
        // The 6M chip maps to the sort key 6Month.
        waitFor("6M page") { topSchemeUrls().any { it.contains("orderBy=6Month&") } }
        waitFor("rows sorted by 6M") { activity.returns().let { it == it.sortedDescending() } && activity.returns().isNotEmpty() }
        // A new period starts again from page 1.
        assertTrue(topSchemeUrls().last().contains("currentPage=1&"))
    }

    @Test
    fun sipModeListsSipPeriodsAndFiltersByCategory() {
        val activity = open(context.getString(R.string.dashboard_top_sip_title))
        // SIP mode swaps the filter button for the category field and sorts by a SIP key. It
        // starts with 1YearSIPReturn, and the 3Y chip turns that into 3YearSIPReturn.
        assertEquals(listOf("1Y", "3Y", "5Y", "10Y", "Since Inception"), periodLabels(activity))
        assertEquals(View.VISIBLE, activity.binding.layoutTopScheme.tiCategory.visibility)
        assertEquals(View.GONE, activity.binding.filterTopScheme.visibility)
        assertTrue(topSchemeUrls()[0].contains("orderBy=1YearSIPReturn&"))
        activity.pickPeriod("3Y")
        waitFor("3Y SIP page") { topSchemeUrls().any { it.contains("orderBy=3YearSIPReturn&") } }

        val category = activity.binding.layoutTopScheme.atCategory
        waitFor("categories") { category.adapter != null }
        assertEquals("All", category.adapter.getItem(0))
        assertEquals("Gilt", category.adapter.getItem(1))
        // The listener is called directly without opening the drop-down, so a ListView sharing its
        // adapter is passed as the parent.
        val dropDown = ListView(context).apply { adapter = category.adapter }
        category.onItemClickListener.onItemClick(dropDown, null, 1, 1)
        waitFor("Gilt schemes") { activity.names().all { it.contains("Gilt") } }
        // Position 1, Gilt, sends objectiveid 5 in the filters.
        assertTrue(topSchemeUrls().last().contains("\"objectiveid\":\"5\""))
        // Position 0, All, lifts the category filter.
        category.onItemClickListener.onItemClick(dropDown, null, 0, 0)
        waitFor("all schemes") { activity.names().any { !it.contains("Gilt") } }
    }

    @Test
    fun scrollingLoadsNextPagesUntilAShortPage() {
        val activity = open()
        val rows = activity.rows()
        fun scrollToEnd() {
            layout(rows)
            rows.scrollBy(0, 100000)
        }
        // page 2 fails once: the next scroll asks for it again
        session("hostingPath" to ":" + java.net.ServerSocket(0).use { it.localPort })
        // The port set above was bound and closed at once, so this page 2 request is refused.
        scrollToEnd()
        waitForSnacks(activity, activity.getString(R.string.no_internet))
        session()
        // Backing off the end lets the next scroll reach it again, and that scroll retries page 2.
        rows.scrollBy(0, -200)
        scrollToEnd()
        // 40 is two full pages of 20.
        waitFor("page 2") { rows.adapter!!.itemCount == 40 }
        // Advancing the main looper clock by a second lets any delayed show or hide of the filter
        // button run. Scrolling down has hidden it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertNotEquals(View.VISIBLE, activity.binding.filterTopScheme.visibility)
        scrollToEnd()
        // 45 means page 3 held 5 rows. Being short, it ends paging, so page 4 is never requested.
        waitFor("page 3") { rows.adapter!!.itemCount == 45 }
        scrollToEnd()
        // Gives a page-4 request, if one were made, time to be sent and logged.
        Thread.sleep(300)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(45, rows.adapter!!.itemCount)
        assertFalse(topSchemeUrls().any { it.contains("currentPage=4") })
        rows.scrollBy(0, -200)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // Scrolling back up shows the filter button again.
        assertEquals(View.VISIBLE, activity.binding.filterTopScheme.visibility)

        // exactly one full page: the empty page 2 keeps its 20 rows and no page 3 is asked for
        fun larUrls() = topSchemeUrls().filter { it.contains("\"schemeNameLike\":\"lar\"") }
        // The search icon is tapped first so that etSearchView is shown.
        activity.binding.ivTopSchemeSearch.performClick()
        activity.binding.etSearchView.setQuery("lar", false)
        waitFor("20 schemes named lar") { larUrls().isNotEmpty() && rows.adapter!!.itemCount == 20 }
        scrollToEnd()
        waitFor("empty page 2") { larUrls().any { it.contains("currentPage=2") } }
        scrollToEnd()
        Thread.sleep(300)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(20, rows.adapter!!.itemCount)
        assertFalse(larUrls().any { it.contains("currentPage=3") })
    }

    @Test
    fun searchIconSwapsTitleAndTypingSearchesByName() {
        val activity = open()
        activity.binding.ivTopSchemeSearch.performClick()
        assertEquals(View.VISIBLE, activity.binding.etSearchView.visibility)
        assertEquals(View.GONE, activity.binding.tvToolbarTopScheme.visibility)
        activity.binding.etSearchView.setQuery("cedar", false)
        waitFor("Cedar schemes") { activity.names().all { it.startsWith("Cedar") } }
        // The typed text goes into the request as schemeNameLike.
        assertTrue(topSchemeUrls().last().contains("\"schemeNameLike\":\"cedar\""))
        activity.binding.etSearchView.setQuery("equity & debt", false)
        // Only this one name must match, so the & has to reach the request intact.
        waitFor("the scheme named with &") { activity.names() == listOf("Evergreen Equity & Debt Fund") }

        // an older search answered late leaves the newer one's rows
        val release = CountDownLatch(1)
        val relayed = AtomicInteger()
        val accepted = AtomicInteger()
        // accepted counts the requests the relay took, and relayed counts the answers it passed on
        // after release. This keeps alpha held while beacon is answered.
        heldRelay(release, relayed, accepted).use { relay ->
            session("hostingPath" to ":" + relay.localPort)
            activity.binding.etSearchView.setQuery("alpha", false)
            waitFor("the alpha search sent") { accepted.get() == 1 }
            session()
            activity.binding.etSearchView.setQuery("beacon", false)
            waitFor("Beacon schemes") { activity.names().let { it.isNotEmpty() && it.all { name -> name.startsWith("Beacon") } } }
            release.countDown()
            waitFor("the alpha answer") { relayed.get() == 1 }
            // Lets the late alpha answer be handled before the check that only Beacon rows remain.
            Thread.sleep(300)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertTrue(activity.names().all { it.startsWith("Beacon") })
        }

        // A search intent delivered to the running activity is expected to fill the field with its
        // query and search for it.
        controller!!.newIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Delta"))
        assertEquals("Delta", activity.binding.etSearchView.query.toString())
        waitFor("Delta schemes") { activity.names().all { it.startsWith("Delta") } }
    }

    @Test
    fun filterSheetPicksShowChipsAndEachChipCloseClearsItsFilter() {
        // tapped before the fund and category lists arrive, the sheet opens empty
        java.net.ServerSocket(0).use { silent ->
            session("hostingPath" to ":" + silent.localPort)
            // The socket above stays bound for the block but never answers. Because of this, the
            // fund and category lists are still missing when the sheet opens.
            val waiting = Robolectric.buildActivity(TopSchemeActivity::class.java).setup().get()
            waiting.binding.filterTopScheme.performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            // single fails unless exactly one dialog fragment is showing.
            val sheet = waiting.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
            assertEquals(0, sheet.dialog!!.findViewById<RadioGroup>(R.id.rgFund).childCount)
        }
        session()
        val activity = open()
        // Waits for the fund and category calls, so the sheet's radio groups are filled.
        waitFor("fund and category lists") { apiLog().size >= 3 }
        // Opens the sheet anew for each pick and taps the radio button with the given text. It
        // then idles so the filter is applied.
        fun pick(group: Int, name: String) {
            activity.binding.filterTopScheme.performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            val sheet = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
            val choices = sheet.dialog!!.findViewById<RadioGroup>(group)
            (0 until choices.childCount).map { choices.getChildAt(it) as RadioButton }.first { it.text == name }.performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        val filter = activity.binding.layoutTopScheme.layoutTopSelectedFilter
        pick(R.id.rgFund, "Cedar Mutual Fund")
        // The chip row appears with the first filter, and the category chip stays hidden until a
        // category is picked.
        assertEquals(View.VISIBLE, activity.binding.layoutTopScheme.clTopViewTopScheme.visibility)
        assertEquals("Cedar Mutual Fund", filter.fundChip.text.toString())
        assertEquals(View.GONE, filter.categoryChip.visibility)
        waitFor("Cedar schemes") { activity.names().all { it.startsWith("Cedar") } }

        // A second pick adds to the first: both chips show, and the rows must all be Cedar Mid
        // Cap.
        pick(R.id.rgCategory, "Mid Cap")
        assertEquals("Mid Cap", filter.categoryChip.text.toString())
        assertEquals("Cedar Mutual Fund", filter.fundChip.text.toString())
        waitFor("Cedar Mid Cap schemes") { activity.names().all { it.startsWith("Cedar Mid Cap") } }

        // Closing one chip clears only its own filter, so the rows widen to every Cedar category.
        filter.categoryChip.performCloseIconClick()
        assertEquals(View.GONE, filter.categoryChip.visibility)
        assertEquals(View.VISIBLE, filter.fundChip.visibility)
        waitForSnacks(activity, "You have cleared category filter")
        waitFor("Cedar schemes of every category") { activity.names().any { !it.startsWith("Cedar Mid Cap") } && activity.names().all { it.startsWith("Cedar") } }

        filter.fundChip.performCloseIconClick()
        // With no filter left, the whole chip row hides.
        assertEquals(View.GONE, activity.binding.layoutTopScheme.clTopViewTopScheme.visibility)
        waitForSnacks(activity, "You have cleared fund filter")
        waitFor("all funds") { activity.names().any { !it.startsWith("Cedar") } }

        pick(R.id.rgFund, "Delta Mutual Fund")
        waitFor("Delta schemes") { activity.names().all { it.startsWith("Delta") } }
        // Clear all drops every filter at once.
        filter.chipClearAll.performCloseIconClick()
        assertEquals(View.GONE, activity.binding.layoutTopScheme.clTopViewTopScheme.visibility)
        waitForSnacks(activity, "You have cleared all filters")
        waitFor("all funds again") { activity.names().any { !it.startsWith("Delta") } }
    }

    @Test
    fun schemeNameOpensFactSheetWithItsExtras() {
        val activity = open()
        val firstRow = activity.rows().getChildAt(0)
        // The first row's JSON. On this screen the name extra comes from schemeGroupName.
        val scheme = (activity.rows().adapter as lorvabex.common.topscheme.adapter.TopSchemeAdapter).mDataList[0]
        firstRow.findViewById<View>(R.id.tvSchemeName).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(FactSheetActivity::class.java.name, started.component!!.className)
        assertEquals(scheme.getString("schemeid"), started.getStringExtra("schemeId"))
        assertEquals(scheme.getString("schemeGroupName"), started.getStringExtra("SchemeName"))
        assertEquals(scheme.toString(), started.getStringExtra("schemeObj"))
    }

    private fun TopSchemeActivity.buyFirst() {
        // Lays out first so the row exists, and idles afterwards so the dialog or started screen
        // is in place before the checks.
        layout(rows())
        rows().getChildAt(0).findViewById<View>(R.id.tvBuy).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun buyLoggedOutAsksToLogIn() {
        val activity = open()
        activity.buyFirst()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.login_dailog_msg), dialog.findViewById<TextView>(R.id.textView30).text.toString())
        // textView31 dismisses the dialog and starts nothing, while textView36 below opens
        // DomainActivity.
        dialog.findViewById<View>(R.id.textView31).performClick()
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.buyFirst()
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.textView36).performClick()
        assertEquals(DomainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun buyOpensTheProfileOfTheExchange() {
        // hasMultiExchange lets buy go straight to a profile screen, chosen by sExchangeType at
        // tap time.
        session(*investor, "hasMultiExchange" to true, "exchangeNseBseMfu" to "1")
        val activity = open()
        for ((exchange, screen) in listOf("1" to NseProfileActivity::class.java, "2" to BseProfileActivity::class.java, "3" to MfuProfileActivity::class.java)) {
            AppApplication.sExchangeType = exchange
            activity.buyFirst()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            assertEquals("investmentProfile", started.getStringExtra("type"))
            assertEquals("topScheme", started.getStringExtra("transactionRoute"))
        }
        // 0 matches no exchange, so a toast refuses and nothing is started.
        AppApplication.sExchangeType = "0"
        activity.buyFirst()
        assertEquals("Profile Creation not allowed. Please contact Administrator", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun bseLeadBuyRunsTheOnboardingChain() {
        // Each uid takes a different branch: 101 gets a choice of two users, 102 the ucc record,
        // and 103 an appid record without stepNo and with bseID false.
        for ((uid, screen) in listOf("101" to SelectOnBoardingUserActivity::class.java, "102" to OnBoardingActivity::class.java, "103" to OnBoardingActivity::class.java)) {
            // The investor pairs come first, then this uid replaces 101. hasBseOpted with lead 1
            // routes buy through onboarding.
            session(*investor, "uid" to uid, "hasBseOpted" to true, "exchangeNseBseMfu" to "2", "lead" to "1")
            val activity = open()
            activity.buyFirst()
            waitFor("onboarding for $uid") { shadowOf(activity).peekNextStartedActivity() != null }
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            assertEquals("localhost", started.getStringExtra("domain_name"))
            val result = started.getStringExtra("result")!!
            when (uid) {
                "101" -> assertEquals(2, JSONObject(result).getJSONArray("result").length())
                "102" -> assertEquals("U1021", JSONObject(result).getString("ucc"))
                else -> {
                    assertEquals("A103", JSONObject(result).getString("appid"))
                    assertFalse(JSONObject(result).has("stepNo"))
                    assertFalse(started.getBooleanExtra("bseID", true))
                }
            }
            // The session's appId is expected to become A plus the uid, for example A102.
            assertEquals("A$uid", lorvabex.utils.AppSession.getInstance(context).appId)
        }
    }

    @Test
    fun errorsShowTheServersMessageTheErrorBodyOrNoInternet() {
        // several snackbars follow each other here: the answers wait until they are recorded
        val release = CountDownLatch(1)
        // waitForSnacks receives release as well. use closes the relay once it returns, and the
        // built activity is the block's value.
        var activity = heldRelay(release, AtomicInteger()).use { relay ->
            session(*investor, "uid" to "999", "hostingPath" to ":" + relay.localPort)
            Robolectric.buildActivity(TopSchemeActivity::class.java).setup().get().also { waitForSnacks(it, "Unknown user: 999", release = release) }
        }

        // A path of /x gives URLs that no API serves, so the stub's error body, which names the
        // path, must appear in a snack.
        session("hostingPath" to ":" + server.port() + "/x")
        activity = Robolectric.buildActivity(TopSchemeActivity::class.java).setup().get()
        // The body may escape / as \/, and the replace undoes that before matching.
        waitFor("error body") { snackTexts(activity).any { it.replace("\\/", "/").contains("No API at /x/api/open/") } }

        // Bound and then closed at once, so the port refuses and the snack must say no internet.
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        session("hostingPath" to ":$closedPort")
        activity = Robolectric.buildActivity(TopSchemeActivity::class.java).setup().get()
        waitForSnacks(activity, activity.getString(R.string.no_internet))
    }

    @Test
    fun unauthorisedAnswerAsksToLogInAgain() {
        // An expired token is expected to bring up the session-expired dialog with its login-again
        // message.
        session("deviceToken" to "expired")
        val activity = Robolectric.buildActivity(TopSchemeActivity::class.java).setup().get()
        waitFor("session-expired dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(activity.getString(R.string.txt_session_expired), dialog.title)
        assertEquals(activity.getString(R.string.txt_please_login_again_for_continue), dialog.message)
        // the request then ends with the error body
        waitForSnacks(activity, "{\"error\":\"Session expired\"}")
    }

    @Test
    fun requestUrlFollowsTheSession() {
        // With an empty broker domain, both the host and the domain parameter become demo.
        session("userBrokerDomain" to "")
        open()
        assertTrue(topSchemeUrls().last().startsWith("https://demo:${server.port()}/api/open/topSchemes?domain=demo&"))

        // A broker login uses the broker path.
        session("hasLoging" to true, "loginType" to "broker", "uid" to "900", "deviceToken" to "t")
        open()
        assertTrue(topSchemeUrls().last().contains("/api/broker/topSchemes?currentPage=1"))

        // An application-wide selected client. With exchange 2, the user exchange path adds
        // hasBseCode and sends this client as selectedUser.
        AppApplication.mJsonObjectClient = JSONObject().put("uid", "101").put("levelNo", "5")
        session("hasLoging" to true, "loginType" to "broker", "uid" to "900", "deviceToken" to "t", "exchangeNseBseMfu" to "2")
        val activity = open()
        val url = topSchemeUrls().last()
        assertTrue(url.contains("/api/user/topSchemes/exchange?currentPage=1&pageSize=20&hasBseCode=true&"))
        assertTrue(url.contains("selectedUser={\"uid\":\"101\",\"levelNo\":\"5\"}"))
        assertTrue(activity.names().isNotEmpty())

        // Cleared so the next open has no selected client. The investor's own uid 101 and levelNo
        // 5 are then expected in selectedUser, with hasMfuCode for exchange 3 and empty filter
        // values.
        AppApplication.mJsonObjectClient = JSONObject()
        session(*investor, "exchangeNseBseMfu" to "3")
        open()
        assertTrue(topSchemeUrls().last().contains("hasMfuCode=true&orderBy=1Year&orderByDesc=true&filters=[{\"schemeNameLike\":\"\"},{\"objectiveid\":\"\"},{\"fundid\":\"\"}]&selectedUser={\"uid\":\"101\",\"levelNo\":\"5\"}"))
    }
}
