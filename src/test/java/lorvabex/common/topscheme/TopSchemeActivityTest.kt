package lorvabex.common.topscheme

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.iw.enrichwisewealth.R
import com.iw.enrichwisewealth.databinding.ActivityTopSchemeBinding
import lorvabex.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TopSchemeActivityTest : AppTest() {

    private fun open(title: String? = null): TopSchemeActivity {
        val intent = Intent(context, TopSchemeActivity::class.java)
        if (title != null) intent.putExtra("toolBarTitle", title)
        return Robolectric.buildActivity(TopSchemeActivity::class.java, intent).setup().get()
    }

    private val TopSchemeActivity.binding: ActivityTopSchemeBinding
        get() = TopSchemeActivity::class.java.getDeclaredField("binding").apply { isAccessible = true }.get(this) as ActivityTopSchemeBinding

    private fun TopSchemeActivity.rows(): RecyclerView = binding.layoutTopScheme.rvTopScheme

    @Test
    fun opensWithPeriodChipsAndFirstPageSortedByOneYear() {
        val activity = open()
        waitFor("first page") { activity.rows().adapter!!.itemCount > 0 }
        assertEquals(activity.getString(R.string.txt_top_scheme), activity.binding.tvToolbarTopScheme.text.toString())
        assertEquals(11, activity.binding.layoutTopScheme.rvReturnFilter.adapter!!.itemCount)
        assertEquals(20, activity.rows().adapter!!.itemCount)
        val log = apiLog()
        assertTrue(log.any { it.url.contains("/api/open/topSchemes?domain=localhost&currentPage=1&pageSize=20&orderBy=1Year") })
    }
}
