/*
 * Applies system window insets as this layout's own margins on releases before Lollipop. On later
 * releases it leaves inset handling to the platform default.
 */
package com.garvilix.player.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Provides compatibility for using fitSystemWindows before Lollipop.
 */
public final class FitSystemWindowsRelativeLayout extends RelativeLayout {

    public FitSystemWindowsRelativeLayout(Context context) {
        super(context);
    }

    public FitSystemWindowsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Apply system window insets manually as margins.
            if (insets != null) {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                // Layout params that are not MarginLayoutParams leave the margins unchanged. This
                // includes null before the view has a parent, since instanceof is false for null.
                ViewGroup.MarginLayoutParams p =
                    layoutParams instanceof ViewGroup.MarginLayoutParams
                        ? (ViewGroup.MarginLayoutParams) layoutParams
                        : null;
                if (p != null) {
                    p.topMargin = insets.top;
                    p.bottomMargin = insets.bottom;
                    p.leftMargin = insets.left;
                    p.rightMargin = insets.right;
                }
            }
            // Returning false leaves the insets unconsumed, so dispatch can continue to other
            // views in the tree.
            return false;
        } else {
            return super.fitSystemWindows(insets);
        }
    }

}
