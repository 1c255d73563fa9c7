package com.garvilix.player.widgets;

import android.content.Context;
import android.graphics.Rect;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A frame layout which delegates the view's {@link #fitSystemWindows(Rect)}
 * insets to its children, such that the system insets can potentially
 * affect more views
 */
public final class FitsSystemWindowsFrameLayout extends FrameLayout implements OnApplyWindowInsetsListener {

    /**
     * Holds the last insets received, which are replayed to children added later.
     */
    private final Rect systemInsets = new Rect();
    /**
     * A scratch copy of the stored insets, so the call in addView cannot change systemInsets.
     */
    private final Rect childInsets = new Rect();

    public FitsSystemWindowsFrameLayout(Context context) {
        super(context);
        installInsetsListener();
    }

    public FitsSystemWindowsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        installInsetsListener();
    }

    public FitsSystemWindowsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        installInsetsListener();
    }

    public void installInsetsListener() {
        // The listener returns the insets unchanged, so nothing is consumed on this path.
        ViewCompat.setOnApplyWindowInsetsListener(this, this);
    }

    @Override
    public void addView(View child, int index,
                        ViewGroup.LayoutParams params) {
        // ViewGroup routes all other addView overloads through this one, so every added child is
        // covered.
        super.addView(child, index, params);
        // When new views are added, bounce the original insets to them.
        childInsets.set(systemInsets);
        // A child added after the insets arrived would otherwise never see them.
        super.fitSystemWindows(childInsets);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Remember the incoming insets and pass them on.
        systemInsets.set(insets);
        // The original Rect goes to the default handling, and the values were stored before this
        // call.
        super.fitSystemWindows(insets);
        // Don't consume the insets.
        return false;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v,
                                                  WindowInsetsCompat insets) {
        // The insets are returned as received, consuming nothing.
        return insets;
    }

}
