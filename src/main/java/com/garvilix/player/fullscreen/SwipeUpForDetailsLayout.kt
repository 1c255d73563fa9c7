/*
 * Hosts a full-size content panel and a details panel that a ViewDragHelper slides vertically. The
 * details panel's position is kept in its LayoutParams.offset, the fraction shown above the bottom
 * edge. The drag callback rewrites offset whenever the panel moves, and onLayout turns offset back
 * into a top edge, so the panel keeps its place across layout passes. Touches pass through
 * onInterceptTouchEvent and onTouchEvent into the helper. Releases, openDetails and closeDetails
 * start settles that computeScroll advances. When a drag or settle stops at offset exactly 0 or 1,
 * the open flag changes and closedState or openState goes to stateChanges.
 */
package com.garvilix.player.fullscreen

import android.content.Context
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ScrollView
import com.garvilix.player.R
import com.garvilix.player.utils.MainThread
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.jetbrains.anko.childrenRecursiveSequence

class SwipeUpForDetailsLayout : ViewGroup {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)


    /**
     * Every constructor leaves offset at 0, including the copying ones, so a converted or freshly
     * set params object puts the details panel fully below the bottom edge.
     */
    class LayoutParams : ViewGroup.MarginLayoutParams {
        var offset: Float = 0f

        constructor(width: Int, height: Int) : super(width, height)

        constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

        constructor(source: ViewGroup.MarginLayoutParams) : super(source)

        constructor(source: ViewGroup.LayoutParams) : super(source)
    }

    fun getStateName(state: Int): String {
        return when(state) {
            ViewDragHelper.STATE_IDLE -> "idle"
            ViewDragHelper.STATE_DRAGGING -> "dragging"
            ViewDragHelper.STATE_SETTLING -> "settling"
            else -> "unknown"
        }
    }

    /**
     * Receives the helper's capture, clamp, position and release calls; it is created with the
     * instance, before dragHelper exists.
     */
    val dragHelperCallback: ViewDragHelper.Callback = DragCallback(this)

    /**
     * Whether we're currently in a layout pass. Helps
     * avoid extraneous "requestLayout()" when the state
     * updates mid layout pass.
     */
    var inLayout: Boolean = false

    /**
     * A release faster than this decides open or closed whatever the offset; it is compared with
     * ViewDragHelper's vertical velocity in pixels per second.
     */
    private val minFlingVelocity = 1000f
    private var dragHelper: ViewDragHelper? = null
    private var contentPanel: ViewGroup? = null
    private var detailsPanel: ViewGroup? = null

    /**
     * Last drag state seen by the callback; comparing it with the incoming state is how the end of
     * a drag or settle is detected.
     */
    private var state = ViewDragHelper.STATE_IDLE
    /**
     * Changed only through setOpen, after a release or settle lands at an end.
     */
    private var open  = false

    /**
     * PublishSubject delivers only values emitted after subscribing, so a late subscriber reads
     * isDetailsOpen for the current state; the values are closedState or openState, not drag
     * states.
     */
    private val stateSubject = PublishSubject.create<Int>()
    val stateChanges: Observable<Int> = stateSubject

    companion object {
        private const val UNKNOWN_PANEL_TYPE = 0
        private const val CONTENT_PANEL_TYPE = 1
        private const val DETAILS_PANEL_TYPE = 2

        private const val STATE_CLOSED = 1
        private const val STATE_OPEN = 2

        val unknownPanelType get() = UNKNOWN_PANEL_TYPE
        val contentPanelType get() = CONTENT_PANEL_TYPE
        val detailsPanelType get() = DETAILS_PANEL_TYPE
        val closedState get() = STATE_CLOSED
        val openState get() = STATE_OPEN
    }

    /**
     * Panels are recognised by view id alone; children of unknownPanelType are neither measured
     * nor laid out.
     */
    fun getPanelType(view: View): Int {
        return when(view.id) {
            R.id.content_panel -> contentPanelType
            R.id.details_panel -> detailsPanelType
            else -> unknownPanelType
        }
    }

    /**
     * Returns whether the details panel is open.
     */
    fun isDetailsOpen() = open

    /**
     * Only records the flag; the panel does not move.
     */
    fun setOpen(open: Boolean) {
        this.open = open
    }


    /**
     * Before onFinishInflate dragHelper is null and the safe call skips the whole call, so
     * detailsPanel!! is not evaluated; otherwise the settle is advanced frame by frame in
     * computeScroll.
     */
    fun openDetails() {
        MainThread.assertMainThread()

        Log.d("robin", "openDetails() $detailsPanel")
        dragHelper?.smoothSlideViewTo(detailsPanel!!, 0, 0)
        ViewCompat.postInvalidateOnAnimation(this)
    }


    fun closeDetails() {
        MainThread.assertMainThread()

        Log.d("robin", "closeDetails() $detailsPanel h = $height")
        // Top = height corresponds to offset 0, fully hidden. Top 0 in openDetails shows the
        // panel fully when it is as tall as the layout.
        dragHelper?.smoothSlideViewTo(detailsPanel!!, 0, height)
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * Returning false for other params makes ViewGroup convert them through
     * generateLayoutParams(p) when a child is added, which the casts in onMeasure and onLayout
     * rely on.
     */
    override fun checkLayoutParams(params: ViewGroup.LayoutParams): Boolean {
        return params is LayoutParams && super.checkLayoutParams(params)
    }

    override fun generateLayoutParams(attrs: AttributeSet): ViewGroup.LayoutParams {
        return LayoutParams(context, attrs)
    }

    /**
     * continueSettling moves the panel one step and returns true while the settle is unfinished,
     * so the loop re-posts itself until the panel stops.
     */
    override fun computeScroll() {
        if (dragHelper?.continueSettling(true) == true) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    // Called when a drag begins; currently does nothing.
    private fun onDragStarted() {
    }

    /**
     * Creates a new LayoutParams instance for this SwipeUpForDetailsLayout based on the passed
     * layout parameters.
     * @param p the source layout parameters
     * @return a new LayoutParams instance for this SwipeUpForDetailsLayout based on the passed **p**
     */
    protected fun createLayoutParams(p: ViewGroup.LayoutParams) = when {
        // The first two branches both use the MarginLayoutParams constructor and keep margins;
        // plain params get zero margins.
        p is LayoutParams -> LayoutParams(p)
        p is ViewGroup.MarginLayoutParams -> LayoutParams(p)
        else -> LayoutParams(p)
    }

    /**
     * Creates a default LayoutParams instance for this SwipeUpForDetailsLayout.
     * @return a default LayoutParams instance for this SwipeUpForDetailsLayout
     */
    protected fun createDefaultLayoutParams() = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    override fun generateDefaultLayoutParams() = createDefaultLayoutParams()

    override fun generateLayoutParams(p: ViewGroup.LayoutParams) = createLayoutParams(p)

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Sensitivity 1.0 keeps the helper's default touch slop.
        dragHelper = ViewDragHelper.create(this, 1.0f, dragHelperCallback)

        // Both ids must name ViewGroups in the inflated tree, or these casts throw.
        contentPanel = findViewById(R.id.content_panel) as ViewGroup
        detailsPanel = findViewById(R.id.details_panel) as ViewGroup
    }

    /**
     * Children get events until a vertical drag past touch slop starts on a view that
     * tryCaptureView accepts; then the helper takes over.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return dragHelper?.shouldInterceptTouchEvent(ev) ?: false
    }

    /**
     * The flag stays raised for the whole pass, so requestLayout calls made while children are
     * laid out are ignored.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        inLayout = true

        val layoutHeight = b - t

        for (i in 0..childCount - 1) {
            val child = getChildAt(i)

            if (child.visibility == View.GONE) {
                continue
            }

            val lp = child.layoutParams as LayoutParams

            var childHeight = 0

            val panelType = getPanelType(child)

            if (panelType == contentPanelType) {
                // The content panel was measured to the layout's full size, so its margins inset
                // it inside that area.
                child.layout(lp.leftMargin, lp.topMargin, child.measuredWidth - lp.rightMargin, child.measuredHeight - lp.bottomMargin)
            }
            else if (panelType == detailsPanelType) {
                val width = child.measuredWidth
                childHeight = child.measuredHeight

                // Offset is the shown fraction of the details panel: 0 puts its top at the bottom
                // edge, 1 shows it fully. With layoutHeight = 1920, childHeight = 1920 and offset 0.5,
                // top = 960.
                val top = layoutHeight - (childHeight * lp.offset).toInt()
                // Recomputes offset from the integer top so it matches the pixel position. With
                // layoutHeight 1920, childHeight 1920 and offset 0.3333, the product 639.94
                // truncates to 639, top becomes 1281 and offset becomes 639/1920, about 0.3328.
                val newOffset = (height - top).toFloat() / childHeight
                if (newOffset != lp.offset) {
                    lp.offset = newOffset
                }

                child.layout(0, top, width, top + childHeight)
            }
            else {
                continue
            }
        }

        inLayout = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)

        // Spec sizes are used whatever their mode, so the layout always claims the full size
        // offered.
        setMeasuredDimension(widthSize, heightSize)

        for (i in 0..childCount - 1) {
            val child = getChildAt(i)

            if (child.visibility == View.GONE) {
                continue
            }

            val lp = child.layoutParams as LayoutParams

            val panelType = getPanelType(child)

            if (panelType == contentPanelType) {
                val width = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY)
                val height = View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY)
                child.measure(width, height)
            }
            else if (panelType == detailsPanelType) {
                // The details panel follows its own width and height; with the default
                // MATCH_PARENT params it gets exactly the layout's size.
                val width = ViewGroup.getChildMeasureSpec(widthMeasureSpec, 0, lp.width)
                val height = ViewGroup.getChildMeasureSpec(heightMeasureSpec, 0, lp.height)
                child.measure(width, height)
            }
            else {
                continue
            }
        }
    }

    /**
     * Returning true keeps the later events of a gesture coming here even when no child consumed
     * the down event, so the helper sees the whole drag.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper?.processTouchEvent(event)

        return true
    }

    /**
     * Outside a layout pass this behaves as usual.
     */
    override fun requestLayout() {
        if (!inLayout) {
            super.requestLayout()
        }
    }

    private class DragCallback(private val layout: SwipeUpForDetailsLayout) : ViewDragHelper.Callback() {

        /**
         * A nonzero vertical range lets the helper treat vertical movement past touch slop as a
         * drag.
         */
        override fun getViewVerticalDragRange(child: View): Int {
            return layout.height
        }
        override fun onViewDragStateChanged(state: Int) {

            Log.d("dragging", "drag state changed: ${layout.getStateName(state)}")

            // Leaving DRAGGING covers a release that stops in place and one that starts a settle;
            // in the latter case offset is usually between the ends, so nothing is published until
            // SETTLING turns IDLE.
            if (state != layout.state) {

                // Publish the resulting open/closed state once a drag ends or a settle finishes
                if ((layout.state == ViewDragHelper.STATE_DRAGGING) || (layout.state == ViewDragHelper.STATE_SETTLING && state == ViewDragHelper.STATE_IDLE)) {

                    val topHeight = layout.detailsPanel?.layoutParams as LayoutParams
                    // Exact comparisons: offset 1 needs the layout height minus the top to equal
                    // the panel height, and positions between the ends publish nothing.
                    if (topHeight.offset == 0f) {
                        layout.setOpen(false)
                        layout.stateSubject.onNext(closedState)
                    } else if (topHeight.offset == 1f) {
                        layout.setOpen(true)
                        layout.stateSubject.onNext(openState)
                    }
                }

                if (state == ViewDragHelper.STATE_DRAGGING) {
                    layout.onDragStarted()
                }

                // Stored after the check so that the check sees the previous state.
                layout.state = state
            }
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            // With a layout height of 1920, a panel height of 1920 and top 480, offset becomes
            // 0.75.
            val panelHeight = (layout.height - top).toFloat() / changedView.height

            val layoutParams = changedView.layoutParams as LayoutParams
            layoutParams.offset = panelHeight

            // Only a redraw is needed; the helper has already moved the view, and onLayout later
            // derives the same top from offset.
            layout.invalidate()
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {

            Log.d("dragging", "onViewReleased")

            val layoutParams = releasedChild.layoutParams as LayoutParams

            // A release exactly at an end needs no settle. Otherwise a downward fling faster than
            // 1000 closes, an upward one opens, and a slow release goes to the nearer end, so
            // offset 0.4 closes and 0.5 opens.
            if (layoutParams.offset == 0f) {
                layout.setOpen(false)
            } else if (layoutParams.offset == 1f) {
                layout.setOpen(true)
            } else {
                val newTop = when {
                    yvel > layout.minFlingVelocity -> layout.height
                    yvel < -layout.minFlingVelocity -> 0
                    layoutParams.offset < 0.5f -> layout.height
                    else -> 0
                }
                // settleCapturedViewAt returns true while motion remains, and the invalidate
                // starts the computeScroll loop.
                if (layout.dragHelper?.settleCapturedViewAt(0, newTop) ?: false) {
                    ViewCompat.postInvalidateOnAnimation(layout)
                }
            }
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            if (layout.getPanelType(child) == detailsPanelType) {
                // While the details panel's first child is a ScrollView that can still scroll up,
                // the panel is pinned at top 0 and the scroll view keeps the gesture.
                val scrollView = layout.detailsPanel?.getChildAt(0) as? ScrollView
                if (scrollView?.canScrollVertically(-1) ?: false) {
                    return 0
                }
                // Keeps the panel between 0 (the layout's own top edge) and its height, which is
                // fully hidden below the bottom edge.
                return Math.min(Math.max(top, 0), layout.height)
            }

            return top
        }

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            if (capturedChild == layout.detailsPanel) {
                Log.d("dragging", "captured detailsView")
            }
            else {
                Log.d("dragging", "did not capture detailsView, calling captureChildView")
                // Capturing again fires onViewCaptured with the details panel, so a drag that
                // starts on the content panel moves the details panel.
                layout.dragHelper?.captureChildView(layout.detailsPanel!!, activePointerId)
            }
        }

        /**
         * Any touched child can be accepted. Only the first ScrollView and the first WebView among
         * its descendants are checked, and if either can still scroll up, the gesture is left to
         * it.
         */
        override fun tryCaptureView(view: View, pointerId: Int): Boolean {
            Log.d("dragging", "tryCaptureView $view")

            // If details panel is scrollable, don't capture it
            val scrollView = view.childrenRecursiveSequence().filter { it is ScrollView }.firstOrNull()
            if (scrollView?.canScrollVertically(-1) ?: false) {
                return false
            }

            // Don't capture while a web view can still scroll up
            val webView = view.childrenRecursiveSequence().filter { it is WebView }.firstOrNull()
            if (webView?.canScrollVertically(-1) ?: false) {
                return false
            }

            return true
        }
    }
}
