/*
 * Makes a frame layout square by measuring twice: a normal pass learns the width, then a second
 * pass fixes both dimensions to it.
 */
package com.garvilix.player.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A straightforward {@link android.widget.FrameLayout} which measures itself
 * as a square, based on its width.
 */
public final class SquareLayout extends FrameLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();

        // Both specs are EXACTLY, so the children are re-measured against the final size. A
        // 300-pixel width yields a 300×300 layout whatever height the parent offered.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
        );
    }

}
