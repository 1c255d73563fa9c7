package com.garvilix.player.widgets;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical view pager.
 */
public final class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        super(context);
        initPager();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    /* Private methods */

    private MotionEvent swapAxes(MotionEvent event) {
        // Maps y onto the x range and x onto the y range, scaled by the view's size. In a
        // 1080x1920 view, (540, 960) becomes (540, 960) swapped: y 960 becomes x 540, and x 540
        // becomes y 960. The event is changed in place.
        float width = getWidth();
        float height = getHeight();

        event.setLocation(
            event.getY() / height * width,
            event.getX() / width * height
        );

        return event;
    }

    private void initPager() {
        // With true, the pages are drawn in reverse order.
        setPageTransformer(true, new TranslatingPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /* Overridden methods */

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapAxes(ev));
        // Swap the axes back so the event is unchanged for other handlers
        swapAxes(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapAxes(ev));
    }

    private final class TranslatingPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            // The position is relative to the current page: 0 is centred, -1 is one page above and
            // 1 is one page below.
            if (position < -1) { // [-Infinity, -1)
                // This page is way off-screen above.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1, 1]

                // Counteract the default horizontal slide.
                view.setAlpha(1);
                // For example, at position 0.5 with a width of 1080, this gives -540, which
                // cancels ViewPager's horizontal offset.
                view.setTranslationX(view.getWidth() * -position);

                // Slide the page along the vertical axis instead.
                view.setTranslationY(view.getHeight() * position);

            } else { // (1, +Infinity]
                // This page is way off-screen below.
                view.setAlpha(0);
            }
        }

    }


}
