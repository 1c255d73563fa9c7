package tv.vhx.tv

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import tv.vhx.tv.home.TvHomeActivity
import java.time.Duration

/** Runs TvHomeActivity (under the "television" qualifier, set by the caller) against the stand-in server. */
class TvHome {
    init {
        StandIn.url
    }

    val controller = Robolectric.buildActivity(TvHomeActivity::class.java).setup()
    val activity: TvHomeActivity = controller.get()

    val browse get() = activity.supportFragmentManager.findFragmentByTag("browse") as BrowseSupportFragment

    /** The screen on top: an opened screen, or else the selected tab's page. */
    val top: Fragment
        get() = activity.supportFragmentManager.fragments.lastOrNull { it.id == android.R.id.content && it.isVisible && it !is BrowseSupportFragment }
                ?: browse.mainFragment

    /** Lets the main thread run (and time pass) until the condition holds. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (runCatching(condition).getOrDefault(false)) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }
}
