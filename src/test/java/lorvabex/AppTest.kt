/*
 * Base class for Robolectric screen tests. Each test class starts its own StubServer on a free
 * port and stops it afterwards. Before every test, resetApp clears app-wide statics and rewrites
 * the session so the app calls that server. The helpers cover what Robolectric does not do alone.
 * waitFor alternates real sleeps with advancing the paused main looper, so replies from worker
 * threads reach the UI. waitForSnacks records snackbar texts even when they show only briefly.
 * heldRelay delays responses until a latch opens. layout measures a view so a RecyclerView creates
 * its rows. Tests that need other session values call session again.
 */
package lorvabex

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.iw.enrichwisewealth.R
import lorvabex.activity.AppApplication
import lorvabex.common.debugmode.db.ApiDataBase
import lorvabex.common.debugmode.db.ApiDataModel
import lorvabex.common.debugmode.db.AppExecutors
import lorvabex.utils.AppSession
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.server.StubServer
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Paths
import java.time.Duration
import java.util.concurrent.FutureTask
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/** Base of the screens' tests: the stand-in API server, the session and waiting for Volley. */
abstract class AppTest {
    companion object {
        lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Port 0 lets the OS pick a free port, which tests read back through server.port(). If
            // either system property is unset, Paths.get receives null and startup fails here.
            server = StubServer.start(0, Paths.get(System.getProperty("stub.tls.dir")), Paths.get(System.getProperty("stub.data")))
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    /**
     * A getter, so each read returns the application of the test that is running now.
     */
    val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Material keeps its SnackbarManager singleton in a private static field. These reflective
     * handles reach that singleton, the snackbar queued behind the one on screen, and the queued
     * record's callback.
     */
    private val snackbarQueue = Class.forName("com.google.android.material.snackbar.SnackbarManager")
        .getDeclaredField("snackbarManager").apply { isAccessible = true }
    private val queuedSnackbar = snackbarQueue.type.getDeclaredField("nextSnackbar").apply { isAccessible = true }
    private val queuedCallback = queuedSnackbar.type.getDeclaredField("callback").apply { isAccessible = true }

    @Before
    fun resetApp() {
        // Statics on AppApplication outlive a test within one JVM, so each test starts with an
        // empty client and an empty exchange type.
        AppApplication.mJsonObjectClient = JSONObject()
        AppApplication.sExchangeType = ""
        // Nulls the cached database instance field, so the previous test's instance is not carried
        // over.
        ApiDataBase::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // the snackbar queue is a singleton that would still hold an earlier test's snackbar
        snackbarQueue.set(null, null)
        // The default session is logged out and points at localhost on the server's port.
        session()
    }

    /** Logged out against the stand-in server unless the pairs say otherwise. */
    fun session(vararg values: Pair<String, Any>) {
        val editor = context.getSharedPreferences(AppSession.PREFS_NAME, Context.MODE_PRIVATE).edit().clear()
            .putString("userBrokerDomain", "localhost").putString("hostingPath", ":" + server.port())
        for ((key, value) in values) {
            // Booleans are stored as booleans because AppSession reads flags with getBoolean.
            // Everything else is stored as text, so the Int 5 becomes "5".
            if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value.toString())
        }
        // commit writes synchronously, so an activity started right after reads these values.
        editor.commit()
    }

    /** Runs the main looper, its clock in step, until the condition holds (Volley answers on real threads). */
    fun waitFor(what: String, condition: () -> Boolean) {
        var i = 0
        // Runs at most 1500 rounds of 10 ms, about fifteen seconds of real time. The looper clock
        // is advanced by the same amount each round.
        while (!condition() && i++ < 1500) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        // The condition is checked once more, so one met during the last round still passes.
        // Otherwise the test fails with the given label.
        assertTrue("timed out waiting for $what", condition())
    }

    /** The API log, read on the disk executor after the inserts queued before it. */
    fun apiLog(): List<ApiDataModel> {
        val task = FutureTask { ApiDataBase.getInstance(context).apiDao().allApiData }
        AppExecutors.getInstance().diskIO().execute(task)
        // get waits up to ten seconds and throws TimeoutException after that.
        return task.get(10, TimeUnit.SECONDS)
    }

    /** Waits until each text has been shown in a snackbar, however briefly: each one is caught as it is added, answers held by release included. */
    fun waitForSnacks(activity: Activity, vararg texts: String, release: CountDownLatch? = null) {
        // Starts from the texts already on screen, so a snackbar shown before the call still
        // counts.
        val seen = HashSet(snackTexts(activity))
        val recorder = object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                // The message is read as soon as the view is added, before the snackbar can leave
                // again.
                child.findViewById<TextView>(R.id.snackbar_text)?.let { seen.add(it.text.toString()) }
            }
            override fun onChildViewRemoved(parent: View, child: View) {}
        }
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // This replaces any hierarchy listener already set on these two views, and the listener
        // stays in place after the method returns.
        content.setOnHierarchyChangeListener(recorder)
        (content.getChildAt(0) as? ViewGroup)?.setOnHierarchyChangeListener(recorder)
        // Material's queue holds a snackbar that waits its turn only weakly: a garbage collection
        // before that turn would drop it, so the wait holds each one.
        val queued = ArrayList<Any>()
        fun holdQueued() {
            val queue = snackbarQueue.get(null) ?: return
            val next = queuedSnackbar.get(queue) ?: return
            (queuedCallback.get(next) as WeakReference<*>).get()?.let { queued.add(it) }
        }
        // The latch opens only after the listeners are in place, so answers held by heldRelay
        // arrive while recording is on.
        release?.countDown()
        // Each round keeps the queued snackbar alive, adds the texts now on screen, then checks
        // that every expected text has been seen. The set collapses repeated texts.
        waitFor("snackbars ${texts.toList()}") { holdQueued(); seen.addAll(snackTexts(activity)); seen.containsAll(texts.toList()) }
        // the next action's snackbar then shows at once instead of waiting behind these
        snackbarQueue.set(null, null)
    }

    /** Texts of the snackbars on screen. */
    fun snackTexts(activity: Activity): List<String> {
        val texts = ArrayList<String>()
        fun collect(view: View) {
            if (view.id == R.id.snackbar_text) texts.add((view as TextView).text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        // Walks from the decor view, so snackbars attached anywhere in the window are found.
        collect(activity.window.decorView)
        return texts
    }

    /** A port that holds each connection until released, then relays it to the stand-in server: an answer that comes late. */
    fun heldRelay(release: CountDownLatch, relayed: AtomicInteger, accepted: AtomicInteger = AtomicInteger()): ServerSocket {
        // Binds a free port. Callers point hostingPath at this socket's local port so requests
        // pass through the relay.
        val relay = ServerSocket(0)
        thread(isDaemon = true) {
            while (true) {
                // Closing the relay socket makes accept throw, which ends the accept loop.
                val client = try { relay.accept() } catch (e: IOException) { break }
                // Counts connections as they arrive, before release, so a test can tell a request
                // was sent while its answer is still held.
                accepted.incrementAndGet()
                thread(isDaemon = true) {
                    // Each connection waits in its own thread, so several can be held at once and
                    // all are let through by one countDown.
                    release.await()
                    Socket("localhost", server.port()).use { upstream ->
                        thread(isDaemon = true) { try { client.getInputStream().transferTo(upstream.getOutputStream()) } catch (e: IOException) {} }
                        // Copies the server's answer to the client until the server closes. use
                        // then closes the upstream socket.
                        upstream.getInputStream().transferTo(client.getOutputStream())
                    }
                    client.close()
                    // Counts only after the client socket is closed, so the number reflects
                    // answers fully delivered.
                    relayed.incrementAndGet()
                }
            }
        }
        return relay
    }

    fun layout(view: View) {
        // Uses a fixed 480 by 800 exact size. A RecyclerView creates its row children only during
        // layout, so without this step childCount is 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 800)
    }

    fun rowTexts(list: RecyclerView, id: Int): List<String> {
        layout(list)
        // Only rows that fit within 800 pixels exist as children, so a long list yields only its
        // visible rows.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
    }
}
