/*
 * A single JUnit test used as a launcher for one screen. It builds the session from system
 * properties and finds the activity class by trying three packages in order. It passes the given
 * extras in the intent and can type a search query. It then lets the requests run for about three
 * seconds, prints every visible non-blank text, and saves a PNG of the window drawn with native
 * graphics. Nothing is asserted except the wait for the search menu.
 */
package lorvabex

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import com.iw.enrichwisewealth.R
import lorvabex.activity.AppApplication
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts one screen against the stand-in API server, the app's host here being Robolectric:
 *   mvn -q test -Dtest=ScreenLauncher -Dscreen=TopSchemeActivity [-Dlogin=investor|broker] [-Duid=101]
 *       [-Dexchange=1|2|3] [-Dclient=101] [-Dextras="toolBarTitle=Top SIP Schemes;objId=1"] [-Dquery=alpha]
 * An extra's value "@file" is read from that file. Prints the texts on screen and writes
 * target/screens/<screen>.png. Left out of the plain test run (see the pom).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenLauncher : AppTest() {

    @Test
    fun launch() {
        val screen = System.getProperty("screen", "TopSchemeActivity")
        val login = System.getProperty("login", "")
        val values = ArrayList<Pair<String, Any>>()
        if (login.isNotEmpty()) {
            // Logged-in keys are written only when a login is given. The default uid is "900" for
            // a broker and "101" otherwise, and hasMultiExchange is always true for a login.
            values += listOf("hasLoging" to true, "loginType" to login, "uid" to System.getProperty("uid", if (login == "broker") "900" else "101"),
                "levelNo" to "5", "deviceToken" to "token", "hasMultiExchange" to true, "lead" to System.getProperty("lead", ""))
        }
        // Written even when empty, so exchangeNseBseMfu is "" unless -Dexchange is given.
        values += "exchangeNseBseMfu" to System.getProperty("exchange", "")
        session(*values.toTypedArray())
        // Sets the client that a broker acts for, which Utils.getSelectedUserObject reads. levelNo
        // is fixed at "5".
        System.getProperty("client")?.let { AppApplication.mJsonObjectClient = JSONObject().put("uid", it).put("levelNo", "5") }

        // The first package in which Class.forName succeeds wins. If none does, first throws
        // NoSuchElementException.
        val name = listOf("lorvabex.common.topscheme.", "lorvabex.common.nfo.", "lorvabex.client.activity.")
            .map { it + screen }.first { runCatching { Class.forName(it) }.isSuccess }
        val intent = Intent(context, Class.forName(name))
        // Entries without "=" are dropped. limit = 2 keeps any later "=" inside the value, so
        // "q=a=b" gives key q and value "a=b".
        for (extra in System.getProperty("extras", "").split(";").filter { it.contains("=") }) {
            val (key, value) = extra.split("=", limit = 2)
            // Every extra is passed as a String, even a numeric one such as objId=1.
            intent.putExtra(key, if (value.startsWith("@")) File(value.substring(1)).readText() else value)
        }
        // ClientActivity gets a default summary, read from stubs/client-summary.json relative to
        // the working directory.
        if (screen == "ClientActivity" && !intent.hasExtra("summary")) {
            intent.putExtra("summary", File("stubs/client-summary.json").readText()).putExtra("applicant_name", "Asha Rao")
        }
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<android.app.Activity>, intent).setup().get()
        System.getProperty("query")?.let { query ->
            waitFor("search menu") { activity.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.action_search) != null }
            (activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView).setQuery(query, false)
        }
        // let the requests finish: real threads answer, the main looper delivers
        repeat(300) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        val root = activity.window.decorView
        val texts = ArrayList<String>()
        fun collect(view: View) {
            // A view that is not visible is skipped together with everything inside it.
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(root)
        println("== $screen: texts on screen")
        texts.forEach { println("  $it") }
        // maxOf(…, 1) is needed because createBitmap rejects a zero width or height, which a
        // window that was never laid out would have.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // mkdirs creates target/screens on the first run.
        val png = File("target/screens/$screen.png").apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${png.absolutePath} (${root.width}x${root.height})")
    }
}
