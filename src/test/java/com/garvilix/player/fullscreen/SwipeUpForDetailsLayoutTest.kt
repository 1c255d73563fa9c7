/*
 * Checks that an upward drag opens the details panel fully when the layout sits 50 px below its
 * parent's top. Touch events are dispatched straight to the layout, with coordinates relative to
 * it. Every state change it publishes is collected, so exactly one open state must come out of the
 * whole gesture.
 */
package com.garvilix.player.fullscreen

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import com.garvilix.player.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SwipeUpForDetailsLayoutTest {
    @Test fun aDragUpOpensTheDetailsFullyWhenTheLayoutIsNotAtTheTopOfItsParent() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = FrameLayout(activity)
        activity.setContentView(parent)
        val layout = activity.layoutInflater.inflate(R.layout.activity_fullscreen, parent, false) as SwipeUpForDetailsLayout
        // A 300 by 400 layout with a 50 px top margin puts the layout's top below the parent's.
        parent.addView(layout, FrameLayout.LayoutParams(300, 400).apply { topMargin = 50 })
        shadowOf(Looper.getMainLooper()).idle()
        val states = mutableListOf<Int>()
        layout.stateChanges.subscribe { states += it }

        val t = SystemClock.uptimeMillis()
        // The drag goes down at 350, makes a small move to 300, then goes far above the layout to
        // -100 and lifts there. x stays at 150, mid-width.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 350f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_MOVE to -100f, MotionEvent.ACTION_UP to -100f)) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, action, 150f, y, 0))
        }
        assertTrue(layout.isDetailsOpen())
        // Fully open means the details panel's top is at 0 within the layout.
        assertEquals(0, layout.findViewById<android.view.View>(R.id.details_panel).top)
        assertEquals(listOf(SwipeUpForDetailsLayout.openState), states)
    }
}
