package standin

import android.os.Looper
import io.reactivex.schedulers.TestScheduler
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Runs the main looper (moving [time], a test's Rx clock, a second a turn) until [done]; fails after about 10 s. */
fun waitFor(what: String = "a condition", time: TestScheduler? = null, done: () -> Boolean) {
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(25)
        time?.advanceTimeBy(1, TimeUnit.SECONDS)
    }
    throw AssertionError("Timed out waiting for $what")
}
