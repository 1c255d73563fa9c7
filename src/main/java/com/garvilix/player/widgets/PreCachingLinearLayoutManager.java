/*
 * Linear layout manager that asks RecyclerView for 1280 extra pixels of layout beyond the visible
 * area in every state, so nearby items exist before they scroll into view.
 */
package com.garvilix.player.widgets;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class PreCachingLinearLayoutManager extends LinearLayoutManager {
    private static final int DEFAULT_EXTRA_LAYOUT_SPACE = 1280;

    public PreCachingLinearLayoutManager(Context context, int orientation, boolean direction) {
        super(context, orientation, direction);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return DEFAULT_EXTRA_LAYOUT_SPACE;
    }
}
