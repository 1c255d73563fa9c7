/*
 * Starts SplashActivity, waits until it starts another activity, builds MainActivity from that
 * recorded intent, then waits for the pager's adapter and the first list's items before laying out
 * the list and printing its titles. Every wait goes through waitFor, which idles the main looper
 * between checks so queued main-thread work runs while background work finishes in real time.
 */
package com.garvilix.player.launch

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garvilix.player.R
import com.garvilix.player.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIn

/**
 * The phone start command (README): runs the launcher activity under Robolectric with the stand-in
 * server, lets start-up finish and prints what the home screen shows. Not one of the *Test classes.
 */
@RunWith(RobolectricTestRunner::class)
class PhoneStart {
    /**
     * Checks up to 600 times with a 50 ms sleep after each miss, so about 30 s of wall time, then
     * throws an AssertionError naming what was awaited.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("Timed out waiting for $what")
    }

    @Test fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("Stand-in server at ${StandIn.url}")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        println("Splash shown; waiting for start-up (settings, subscription, links)")
        // Robolectric only records the splash's started activity; it does not launch it, so home
        // is built by hand from that intent.
        waitFor("the home screen") { shadowOf(app).peekNextStartedActivity() != null }
        val home = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val pager = home.findViewById<ViewPager>(R.id.view_pager)
        waitFor("the sections") { pager.adapter != null }
        // Prints every section title the pager's adapter reports.
        println("Home: sections " + (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it) })
        waitFor("the first page's items") { (home.findViewById<RecyclerView>(R.id.recycler_view)?.adapter?.itemCount ?: 0) > 0 }
        val list = home.findViewById<RecyclerView>(R.id.recycler_view)
        // Under Robolectric the RecyclerView has no size until measured and laid out, so it would
        // have no children to print; 1080 by 1920 gives it a phone-sized area.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        println("Page \"${pager.adapter!!.getPageTitle(pager.currentItem)}\":")
        (0 until list.childCount).forEach { println("  - " + list.getChildAt(it).findViewById<TextView>(R.id.title).text) }
    }
}
