package standin

import android.app.Activity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Opens the screen this one started (it must be an [A]) as Android does: this screen pauses, the new one comes up, this one stops. */
inline fun <reified A : Activity> ActivityController<*>.openStarted(): ActivityController<A> {
    val intent = shadowOf(get()).nextStartedActivity
    assertEquals(A::class.java.name, intent.component!!.className)
    pause()
    return Robolectric.buildActivity(A::class.java, intent).setup().also { stop() }
}

/** Closes this screen as Android does on back: it pauses, [under] (the screen it covered) comes back, then this one stops and is destroyed. */
fun ActivityController<*>.close(under: ActivityController<*>) {
    pause()
    under.restart().resume()
    stop().destroy()
}
