/*
 * Robolectric tests of the portfolio lists. They cover the fixed-deposit adapter, the summary
 * cards in ClientActivity in both one-day-change and XIRR mode, and the fund-pick adapter. Each
 * adapter is either hosted in a plain RecyclerView set as a FactSheetActivity's content, or
 * ClientActivity itself is opened with a summary extra. Rows are measured with AppTest.layout
 * before their texts, colours and visibilities are read. Several tests rebind the same holders
 * with new rows or a new session, to check that nothing from the earlier bind stays on screen.
 */
package lorvabex.client

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.iw.enrichwisewealth.R
import lorvabex.AppTest
import lorvabex.client.activity.ClientActivity
import lorvabex.client.adapter.FragPtSummaryFDAdapter
import lorvabex.client.adapter.FragPtSummaryListInSideListAdapter
import lorvabex.common.factsheet.FactSheetActivity
import lorvabex.common.topscheme.adapter.ManageFpAdapter
import lorvabex.common.topscheme.callback.OnTopSchemeClickListener
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PortfolioListsTest : AppTest() {

    /**
     * FactSheetActivity serves only as a themed host; setContentView replaces its own layout with
     * the list.
     */
    private fun host(adapter: RecyclerView.Adapter<*>): RecyclerView {
        val activity = Robolectric.buildActivity(FactSheetActivity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        layout(list)
        return list
    }

    /**
     * row is a child index, so it only reaches rows that are laid out on screen.
     */
    private fun RecyclerView.text(row: Int, id: Int) = getChildAt(row).findViewById<TextView>(id).text.toString()

    /** Rupee amounts without grouping: Android groups them en-IN style (1,50,000), the JVM under Robolectric in threes. */
    private fun String.ungrouped() = replace(",", "")

    @Test
    fun fdRowsShowRupeesGainColourInterestAndMaturityAndReportTaps() {
        val taps = ArrayList<Int>()
        val rows = arrayListOf(
            JSONObject("""{"scheme":"Alpha FD","applicantName":"Asha Rao","currentValue":150000.4,"purchaseValue":120000,"gain":30000.4,"rateOfInterest":7.456,"maturityDate":"2027-03-31"}"""),
            JSONObject("""{"scheme":"Beacon FD","applicantName":"Ravi Iyer","currentValue":90000,"purchaseValue":100000,"gain":-10000,"rateOfInterest":6.5,"maturityDate":""}"""))
        // The listener receives the tapped row's index.
        val adapter = FragPtSummaryFDAdapter(context, ArrayList(), FragPtSummaryFDAdapter.OnItemClickListener { taps.add(it) })
        // The adapter starts from an empty list, so every row shown comes from updateList.
        adapter.updateList(rows, "")
        val list = host(adapter)
        assertEquals("Alpha FD", list.text(0, R.id.tvName))
        assertEquals("Asha Rao", list.text(0, R.id.tvApplName))
        // currentValue 150000.4 shows as "₹150000", with no decimals.
        assertEquals("₹150000", list.text(0, R.id.tvCurrent).ungrouped())
        assertEquals("₹120000", list.text(0, R.id.tvPurchaseValue).ungrouped())
        // rateOfInterest 7.456 shows as "7.46%": two decimals, rounded.
        assertEquals("7.46%", list.text(0, R.id.tvInterest))
        // "2027-03-31" becomes "31 Mar 2027", the same form Utils.formatedDate produces. The
        // second row's empty date stays empty rather than showing a placeholder.
        assertEquals("31 Mar 2027", list.text(0, R.id.tvMaturity))
        assertEquals("", list.text(1, R.id.tvMaturity))
        val gain = { row: Int -> list.getChildAt(row).findViewById<TextView>(R.id.tvGain).currentTextColor }
        // The gain colour follows the sign: 30000.4 shows in green2 and -10000 in red.
        assertEquals(ContextCompat.getColor(context, R.color.green2), gain(0))
        assertEquals(ContextCompat.getColor(context, R.color.red), gain(1))
        // A tap on the row view itself reports its index, here 1.
        list.getChildAt(1).performClick()
        assertEquals(listOf(1), taps)

        // Replacing the rows with one row leaves exactly one child after layout, which shows
        // updateList replaces rather than appends.
        adapter.updateList(listOf(rows[1]), "")
        layout(list)
        assertEquals(1, list.childCount)
        assertEquals("Beacon FD", list.text(0, R.id.tvName))
    }

    /**
     * The "Debt" card has neither summary nor data, which covers the empty-card path.
     */
    private val summary = JSONArray("""[
        {"name":"Equity","summary":{"currentValue":250000,"XIRR":12.5,"gain":40000,"oneDayChange":-1200,"changePercent":-0.48},
         "data":[{"schemeName":"Alpha Large Cap Fund","folioNo":"F1","XIRR":14.2,"gain":30000,"currentValue":200000,"changePercent":0.3,"oneDayChange":600,
           "summary":{"purchaseValue":170000,"dividend":0,"CAGR":11.2,"gain":30000,"avgHoldingDays":400.8,"absoluteReturn":17.6,"currentValue":200000,"changePercent":0.3,"oneDayChange":600}}]},
        {"name":"Debt"}]""")

    private fun openClient(): Pair<ClientActivity, RecyclerView> {
        val intent = Intent(context, ClientActivity::class.java).putExtra("summary", summary.toString()).putExtra("applicant_name", "Asha Rao")
        val activity = Robolectric.buildActivity(ClientActivity::class.java, intent).setup().get()
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        // The cast chain follows ClientActivity's view tree, a FrameLayout inside content whose
        // first child is the list. If that tree changes, this lookup breaks.
        val list = (content.getChildAt(0) as FrameLayout).getChildAt(0) as RecyclerView
        layout(list)
        return activity to list
    }

    @Test
    fun summaryCardsInOneDayChangeModeCollapseAndOpenASchemeInClientActivity() {
        val (activity, list) = openClient()
        assertEquals("Equity", list.text(0, R.id.tvHeader1))
        assertEquals("₹250000", list.text(0, R.id.tvCurrent).ungrouped())
        // oneDayChange -1200 and changePercent -0.48 combine into "-₹1200 (-0.48%)": the minus
        // sign goes before the rupee sign.
        assertEquals("-₹1200 (-0.48%)", list.text(0, R.id.tvOneDayChange).ungrouped())
        assertEquals("Debt", list.text(1, R.id.tvHeader1))
        // A card without a summary shows an empty current value.
        assertEquals("", list.text(1, R.id.tvCurrent))
        val card = list.getChildAt(0)
        val schemes = card.findViewById<android.widget.LinearLayout>(R.id.flxform)
        assertEquals(1, schemes.childCount)
        val scheme = schemes.getChildAt(0)
        // The scheme row pairs gain 30000 with CAGR 11.2 as "₹30000 (11.20%)".
        assertEquals("₹30000 (11.20%)", scheme.findViewById<TextView>(R.id.tvCagrGainValue).text.toString().ungrouped())
        // avgHoldingDays 400.8 shows as "400": the fraction is dropped, not rounded up.
        assertEquals("400", scheme.findViewById<TextView>(R.id.tvAverageDays).text.toString())
        // A dividend of 0 hides the dividend line.
        assertEquals(View.GONE, scheme.findViewById<View>(R.id.llDividend).visibility)

        // Each tap on the card header toggles the scheme list: the first hides it and the second
        // shows it again.
        card.findViewById<View>(R.id.llTopCard).performClick()
        assertEquals(View.GONE, schemes.visibility)
        card.findViewById<View>(R.id.llTopCard).performClick()
        assertEquals(View.VISIBLE, schemes.visibility)

        // Tapping a scheme row replaces the list in the content frame with a TextView giving the
        // applicant, the scheme and the folio in brackets.
        scheme.performClick()
        val shown = (activity.findViewById<FrameLayout>(android.R.id.content).getChildAt(0) as FrameLayout).getChildAt(0) as TextView
        assertEquals("Asha Rao\nAlpha Large Cap Fund [F1]", shown.text.toString())
    }

    @Test
    fun summaryCardsInXirrMode() {
        // hasShowXirr true together with hideXirr "0" selects XIRR mode. session() clears all
        // other keys, so this test runs logged out.
        session("hasShowXirr" to true, "hideXirr" to "0")
        val list = openClient().second
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.llXirrHeaderView).visibility)
        // XIRR 12.5 shows as "12.50%" and gain 40000 as "₹40000".
        assertEquals("12.50%", list.text(0, R.id.tvXirrHeader))
        assertEquals("₹40000", list.text(0, R.id.tvXirrGainHeader).ungrouped())
        val scheme = list.getChildAt(0).findViewById<android.widget.LinearLayout>(R.id.flxform).getChildAt(0)
        // In XIRR mode the purchase slot is relabelled XIRR and shows the scheme's XIRR of 14.2
        // instead of the purchase value, and llLine3 is hidden.
        assertEquals("XIRR", scheme.findViewById<TextView>(R.id.tvPurchaseLevel).text.toString())
        assertEquals("14.20%", scheme.findViewById<TextView>(R.id.tvPurchaseValue).text.toString())
        assertEquals(View.GONE, scheme.findViewById<View>(R.id.llLine3).visibility)

        // the same holders bound again: in one-day-change mode, then to a card without a summary
        session()
        val adapter = list.adapter as FragPtSummaryListInSideListAdapter
        // Rebinds the same holders under the default session. Each bind must read the mode again
        // and undo the XIRR visibility set earlier.
        adapter.notifyDataSetChanged()
        layout(list)
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.llXirrHeaderView).visibility)
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.tvOneDayChange).visibility)
        // Rebinding a holder that showed a scheme to a card with no data must clear its scheme
        // rows; otherwise childCount would stay at 1.
        adapter.updateList(listOf(JSONObject().put("name", "Debt")), "")
        layout(list)
        assertEquals("", list.text(0, R.id.tvCurrent))
        assertEquals(0, list.getChildAt(0).findViewById<android.widget.LinearLayout>(R.id.flxform).childCount)
    }

    @Test
    fun fundPickNamesAndBothTapsReachTheListener() {
        val taps = ArrayList<String>()
        // Each tap is recorded as text, so one check covers both the order of the taps and the
        // flag.
        val adapter = ManageFpAdapter(context, object : OnTopSchemeClickListener {
            override fun onTopSchemeNameClick(mSchemeObj: JSONObject) { taps.add("name " + mSchemeObj.optString("schemeGroupName")) }
            override fun onAddFavClick(mSchemeObj: JSONObject, flag: String) { taps.add("fav " + mSchemeObj.optString("schemeGroupName") + " " + flag) }
        })
        // The second row's schemeGroupName is the literal text "null", not a JSON null.
        adapter.setAdapter(listOf(JSONObject().put("schemeGroupName", "Alpha Gilt Fund"), JSONObject().put("schemeGroupName", "null")), "1Year")
        val list = host(adapter)
        assertEquals("Alpha Gilt Fund", list.text(0, R.id.tvFundManagePicks))
        // The literal text "null" is shown as empty text.
        assertEquals("", list.text(1, R.id.tvFundManagePicks))
        list.getChildAt(0).findViewById<View>(R.id.tvFundManagePicks).performClick()
        list.getChildAt(0).findViewById<View>(R.id.ivAddFavFunds).performClick()
        // The name tap and then the favourite tap arrive in order, and the favourite carries flag
        // "n" for this row.
        assertEquals(listOf("name Alpha Gilt Fund", "fav Alpha Gilt Fund n"), taps)
    }
}
