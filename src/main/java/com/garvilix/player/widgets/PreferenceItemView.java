package com.garvilix.player.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the preference rows: a frame holding the row's inflated layout. A click on the row goes
 * to onClicked, then to the row's click listener if it has one.
 */
public class PreferenceItemView extends FrameLayout {

  protected ViewGroup container;

  public PreferenceItemView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setClickable(true);
  }

  /** Shows the row's layout, full width. */
  protected void setLayout(ViewGroup layout) {
    container = layout;
    addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    onPrepare();
  }

  /** Called once the row's layout is in place. */
  protected void onPrepare() {
  }

  /** Called on a click on the row. */
  public void onClicked() {
  }

  @Override public boolean performClick() {
    onClicked();
    return super.performClick();
  }
}
