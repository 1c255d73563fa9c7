/*
 * Measures this frame layout to a 16:9 shape, taking the width from the parent's constraints and
 * deriving the height from it.
 */
package com.garvilix.player.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class LandscapeLayout extends FrameLayout {
    public LandscapeLayout(Context context) {
        super(context);
    }

    public LandscapeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // A width of 1280 gives 1280 / (16/9) = 720, and the cast drops any fraction.
        int height = (int)(width/(16f/9));
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
