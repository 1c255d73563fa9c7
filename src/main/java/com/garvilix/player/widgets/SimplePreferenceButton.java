package com.garvilix.player.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvilix.player.R;

/**
 * A preference row made of a title, an optional summary, an icon and a divider, inflated from
 * widget_simple_preference_button.
 */
public class SimplePreferenceButton extends PreferenceItemView {

  public static final String TAG = SimplePreferenceButton.class.getSimpleName();

  private CharSequence title;
  private int titleResource;
  private CharSequence summary;
  private int summaryResource;
  private TextView summaryView;
  private TextView titleView;
  private int iconResource;
  private ImageView iconView;
  private View dividerView;

  public SimplePreferenceButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SimplePreferenceButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Get attributes
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SimplePreferenceButton, defStyle, 0);
    try {
      // Start from the last index
      for (int x=ta.getIndexCount()-1; x>=0; x--) {
        int attr = ta.getIndex(x);
        switch (attr) {
          // The case values are the indices returned by getIndex, which are positions in
          // R.styleable.SimplePreferenceButton.
          case R.styleable.SimplePreferenceButton_android_title:
            // Get title and title resource
            titleResource = ta.getResourceId(attr, 0);
            title = ta.getString(attr);
            break;
          case R.styleable.SimplePreferenceButton_android_summary:
            // Get summary and summary resource
            summaryResource = ta.getResourceId(attr, 0);
            summary = ta.getString(attr);
            break;
          case R.styleable.SimplePreferenceButton_android_icon:
            // Get icon
            iconResource = ta.getResourceId(attr, 0);
            break;
        }
      }
    } finally {
      // Recycle array
      ta.recycle();
    }


    // Prepare layout
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflated without a parent, so the root layout params in the layout file are not applied.
    container = (ViewGroup)inflater.inflate(R.layout.widget_simple_preference_button, null);
    titleView = (TextView)container.findViewById(R.id.title);
    summaryView = (TextView)container.findViewById(R.id.summary);
    iconView = (ImageView)container.findViewById(R.id.icon);
    dividerView = container.findViewById(R.id.separator);

    // Update attributes
    updateTitle();
    updateSummary();
    updateIcon();

    // Add to layout
    setLayout(container);
  }

  /**
   * Recurses through a view and its children and sets their enabled state.
   * @param enabled Whether or not the views should be enabled or disabled.
   */
  private void setEnabledRecursive(View view, boolean enabled) {
    // Every nested view is enabled or disabled, not just the direct children.
    view.setEnabled(enabled);

    if (view instanceof ViewGroup) {
      // Apply to all children
      ViewGroup group = (ViewGroup)view;
      for (int x=0; x<group.getChildCount(); x++) {
        setEnabledRecursive(group.getChildAt(x), enabled);
      }
    }
  }

  private void updateTitle() {
    titleView.setText(title);
  }

  private void updateSummary() {
    // A null or empty summary hides the view with GONE, so it takes up no space.
    if (TextUtils.isEmpty(summary)) {
      summaryView.setVisibility(View.GONE);

    } else {
      summaryView.setVisibility(View.VISIBLE);
      summaryView.setText(summary);
    }
  }

  private void updateIcon() {
    iconView.setImageResource(iconResource);
  }

  @Override protected void onPrepare() {
    super.onPrepare();

    if (isEnabled()) {
    }
  }


  public void updateDividerVisibility() {
    ViewParent parent = getParent();
    if (parent instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) parent;

      int childCount = group.getChildCount();
      if (childCount > 0) {
        // Look for the last visible view
        int lastVisibleIndex = 0;
        for (int x=0; x<childCount; x++) {
          if (group.getChildAt(x).getVisibility() == View.VISIBLE && x > lastVisibleIndex) {
            lastVisibleIndex = x;
          }
        }

        // Hide the divider on the last visible child
        int thisIndex = group.indexOfChild(this);
        // Only the last visible sibling hides its divider. Every other row shows one, including
        // rows that are themselves hidden.
        if (thisIndex == lastVisibleIndex) {
          dividerView.setVisibility(View.GONE);

        } else {
          dividerView.setVisibility(View.VISIBLE);

        }
      }
    }
  }

  /**
   * @return Summary, set at inflation-time or using {@link #setSummary(CharSequence)}.
   */
  public CharSequence getSummary() {
    return summary;
  }

  /**
   * @return Summary resource that was set before being converted to {@link CharSequence},
   * or 0 if not set.
   */
  public int getSummaryResource() {
    return summaryResource;
  }

  /**
   * @return Title, set at inflation-time or using {@link #setTitle(CharSequence)}.
   */
  public CharSequence getTitle() {
    return title;
  }

  /**
   * @return Title resource that was set before being converted to {@link CharSequence},
   * or 0 if not set.
   */
  public int getTitleResource() {
    return titleResource;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // Call this on layout in order to ensure divider is updated after new items are added
    updateDividerVisibility();
  }

  @Override public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);

    // Apply to children
    setEnabledRecursive(container, enabled);
  }

  /**
   * @param summary Sets summary.
   */
  public void setSummary(CharSequence summary) {
    this.summary = summary;
    updateSummary();
  }

  /**
   * Sets summary resource, replacing the summary text with its string.
   * @param summaryResource String resource of summary.
   */
  public void setSummaryResource(int summaryResource) {
    this.summaryResource = summaryResource;
    // getString throws Resources.NotFoundException for an id that does not resolve, including 0.
    summary = getResources().getString(this.summaryResource);
    updateSummary();
  }

  /**
   * @param title Sets title.
   */
  public void setTitle(CharSequence title) {
    this.title = title;
    updateTitle();
  }

  /**
   * Sets title resource, replacing the title text with its string.
   * @param titleResource String resource of title.
   */
  public void setTitleResource(int titleResource) {
    this.titleResource = titleResource;
    // getString throws Resources.NotFoundException for an id that does not resolve, including 0.
    title = getResources().getString(this.titleResource);
    updateTitle();
  }

}
