/*
 * Robolectric tests for the custom widgets in this package: the square and landscape layouts,
 * AdapterLinearLayout, VerticalViewPager and the pre-caching RecyclerView layout managers. Each
 * test builds a widget on the application context and drives its measure and layout pass, its
 * adapter or its touch handling. It then checks measured sizes, child counts, child text or view
 * transforms. The layOut helper fixes the width and only caps the height, so a layout's own rule
 * decides how tall it becomes.
 */
package com.garvilix.player.widgets

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Measures with an exact width and an at-most height, then lays the view out at its measured
     * size, so the height the widget reports is its own choice within the cap.
     */
    private fun layOut(view: View, width: Int, height: Int) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    @Test fun squareAndLandscapeLayoutsTakeTheirHeightFromTheWidth() {
        val square = SquareLayout(context).also { layOut(it, 300, 1000) }
        // The 1000 px cap is above both results, so neither height is clipped: 300 wide gives 300
        // high.
        assertEquals(300, square.measuredHeight)
        val landscape = LandscapeLayout(context).also { layOut(it, 1280, 1000) }
        // 1280 wide gives 720 high, which is 1280 × 9 / 16.
        assertEquals(720, landscape.measuredHeight)
    }

    @Test fun adapterLinearLayoutBuildsOneChildPerItemAndRebuildsOnChange() {
        val adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, mutableListOf("a", "b", "c"))
        val layout = AdapterLinearLayout(context)
        layout.adapter = adapter
        // Setting the adapter alone builds one TextView per item, in adapter order, with no layout
        // pass needed.
        assertEquals(listOf("a", "b", "c"), (0 until layout.childCount).map { (layout.getChildAt(it) as TextView).text.toString() })
        adapter.add("d")
        // Adding to the adapter notifies its observer, and the layout rebuilds to four children.
        assertEquals(4, layout.childCount)
        layout.adapter = null
        // A null adapter leaves no children.
        assertEquals(0, layout.childCount)
        // An adapter set again after another one; detached and attached again, it still rebuilds the layout.
        layout.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, mutableListOf("x"))
        layout.adapter = adapter
        // Attaching, detaching and attaching again checks that the data observer is still
        // registered after the view passes through the window more than once.
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        screen.setContentView(layout)
        screen.setContentView(View(context))
        screen.setContentView(layout)
        adapter.add("e")
        // Five children: a, b, c, d and the newly added e.
        assertEquals(5, layout.childCount)
    }

    @Test fun verticalViewPagerSwapsAxes() {
        val pager = VerticalViewPager(context)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 2
            override fun isViewFromObject(view: View, item: Any) = view === item
            override fun instantiateItem(container: ViewGroup, position: Int): Any = View(context).also { container.addView(it) }
        }
        // The pager is 100 × 200, so one page height is 200 px.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(pager, ViewGroup.LayoutParams(100, 200))
        // Idling the main looper lets ViewPager create and lay out both pages.
        shadowOf(Looper.getMainLooper()).idle()
        // The second page is the child placed furthest to the right.
        val second = (0 until pager.childCount).map { pager.getChildAt(it) }.maxBy { it.left }
        // The page to the right is moved back and down: it lies one page height below the first.
        assertEquals(second.left + second.translationX, 0f, 0f)
        assertEquals(200f, second.translationY, 0f)
        // A touch is handed to ViewPager with x and y swapped and scaled, then given back unchanged.
        val event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 50f, 0)
        pager.onInterceptTouchEvent(event)
        assertEquals(10f, event.x, 0.01f)
        assertEquals(50f, event.y, 0.01f)
    }

    @Test fun preCachingLayoutManagersLayOutItemsBeyondTheVisibleArea() {
        // A vertical linear manager and a one-column grid both stack items in 100 px rows, so each
        // should give the same count.
        for (manager in listOf(PreCachingLinearLayoutManager(context, RecyclerView.VERTICAL, false), PreCachingGridLayoutManager(context, 1))) {
            val list = RecyclerView(context)
            list.layoutManager = manager
            list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = 100
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(View(context).apply { layoutParams = RecyclerView.LayoutParams(100, 100) }) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            }
            // The list is exactly 100 × 200, which shows two rows.
            list.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY))
            list.layout(0, 0, 100, 200)
            // Two rows are visible; 1280 extra pixels hold 13 more.
            assertEquals(15, list.childCount)
        }
    }
}
