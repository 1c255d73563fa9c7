package com.garvilix.player.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

import java.util.Objects;

/**
 * A {@link android.widget.LinearLayout} which adds one child view per item of
 * its {@link android.widget.Adapter} and rebuilds them whenever the adapter's
 * data changes.
 */
public final class AdapterLinearLayout extends LinearLayout {

    /**
     * One observer serves the layout for its whole life and is reused for every adapter set on it.
     */
    private final DataChangeObserver observer;
    private Adapter adapter;
    /** Whether the observer is registered with the adapter. */
    private boolean observing;

    public AdapterLinearLayout(Context context) {
        super(context);
        observer = new DataChangeObserver(this);
    }

    public AdapterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        observer = new DataChangeObserver(this);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdapterLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        observer = new DataChangeObserver(this);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter adapter) {
        // Setting the same adapter again does nothing, so it is not registered a second time and
        // its views are not rebuilt.
        if (!Objects.equals(adapter, this.adapter)) {
            if (this.adapter != null && observing) {
                // The previous adapter's changes no longer rebuild this layout.
                this.adapter.unregisterDataSetObserver(observer);
            }
            this.adapter = adapter;
            observing = this.adapter != null;

            if (this.adapter != null) {
                // Once registered, every data change on the adapter rebuilds all children through
                // DataChangeObserver.
                this.adapter.registerDataSetObserver(observer);
            }
            // This also runs when the new adapter is null, which leaves the layout with no
            // children.
            rebuildViews();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again after a detach: the adapter is observed again, and the children catch up
        // with its changes in between.
        if (adapter != null && !observing) {
            adapter.registerDataSetObserver(observer);
            observing = true;
            rebuildViews();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregistering an observer that is not registered throws IllegalStateException. It is
        // logged here so that detaching from the window never fails.
        try {
            if (adapter != null) {
                adapter.unregisterDataSetObserver(observer);
            }
        } catch (IllegalStateException e) {
            Log.e("AdapterLinearLayout", "Error in onDetachedFromWindow", e);
        }
        observing = false;
    }

    /**
     * Rebuilds the child views of the owning layout whenever the adapter's
     * data changes.
     */
    public static final class DataChangeObserver extends DataSetObserver {

        final AdapterLinearLayout owner;

        DataChangeObserver(AdapterLinearLayout owner) {
            this.owner = owner;
        }

        @Override
        public void onChanged() {
            super.onChanged();
            // Every change replaces all child views, not just the items that changed.
            owner.rebuildViews();
        }

    }

    /* Private methods */

    private void rebuildViews() {
        // Children are cleared first, so each rebuild starts empty and the child count matches the
        // adapter count.
        removeAllViews();

        if (adapter != null) {
            // Create a view for every adapter position and add them in order
            rx.Observable.range(0, adapter != null ? adapter.getCount() : 0)
                .map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object position) {
                        // No convertView is passed, so the adapter gets nothing to reuse and
                        // returns a view for each position.
                        return adapter != null ?
                            adapter.getView((Integer) position, null, AdapterLinearLayout.this) :
                            null;
                    }
                })
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object view) {
                        addView((View) view);
                    }
                });

            requestLayout();
        }

    }

}
