/*
 * A vertical, clickable LinearLayout that inflates the shared tv_ias_action_view layout into
 * itself. It looks up that layout's title and description views once, in the constructor, and
 * setTitle and setDescription write their text into those views.
 */
package tv.vhx.ui.subscription.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import tv.vhx.R;

/** A phone button of the subscription flow: a title over a description. */
public class IconDescriptionButton extends LinearLayout {
    private final TextView titleView;
    private final TextView descriptionView;

    public IconDescriptionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        inflate(context, R.layout.tv_ias_action_view, this);
        titleView = findViewById(R.id.tv_ias_action_title);
        descriptionView = findViewById(R.id.tv_ias_action_description);
        // The inflated layout also holds a view with the id input. Hiding it with GONE leaves only
        // the two text views showing, and they take no space from it.
        findViewById(R.id.input).setVisibility(GONE);
    }

    public void setTitle(String title) { titleView.setText(title); }

    public void setDescription(String description) { descriptionView.setText(description); }
}
