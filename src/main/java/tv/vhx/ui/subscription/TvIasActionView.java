/*
 * A custom LinearLayout used as one action in the TV subscription screens. It inflates a title, a
 * description and a text input, then reads their starting values and the input type from XML
 * attributes. It switches between a focusable button and an editable text field. While editable,
 * focus requests go straight to the input, so D-pad navigation onto the view lands in the field.
 */
package tv.vhx.ui.subscription;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatEditText;
import tv.vhx.R;

/**
 * A TV action of the subscription flow: a focusable button with a title and a description, or, while
 * editable, a text field (an AppCompatEditText with id "input") under its title.
 */
public class TvIasActionView extends LinearLayout {

    public static final class InputFilters {
        /** Drops spaces (e-mail addresses have none). */
        public static final InputFilter SPACE = (source, start, end, dest, dstart, dend) -> {
            String text = source.subSequence(start, end).toString();
            return text.contains(" ") ? text.replace(" ", "") : null;
        };

        /**
         * The private constructor keeps this as a holder of filters only.
         */
        private InputFilters() { }
    }

    private final TextView titleView;
    private final TextView descriptionView;
    private final AppCompatEditText input;
    private boolean editable;

    public TvIasActionView(Context context) { this(context, null); }

    public TvIasActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setFocusable(true);
        setClickable(true);
        setBackgroundResource(R.drawable.tv_ias_action_background);
        // Inflating with this as the root attaches the layout's children to this view, which the
        // findViewById calls below need.
        inflate(context, R.layout.tv_ias_action_view, this);
        titleView = findViewById(R.id.tv_ias_action_title);
        descriptionView = findViewById(R.id.tv_ias_action_description);
        input = findViewById(R.id.input);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TvIasActionView);
        setTitle(a.getString(R.styleable.TvIasActionView_actionTitle));
        setDescription(a.getString(R.styleable.TvIasActionView_actionDescription));
        // An inputType given in XML takes precedence; without one, the field keeps the input type
        // from its layout.
        input.setInputType(a.getInt(R.styleable.TvIasActionView_android_inputType, input.getInputType()));
        // Editable mode is set last because it needs input to be assigned; the default of false
        // makes the view a button.
        setEditable(a.getBoolean(R.styleable.TvIasActionView_actionEditable, false));
        a.recycle();
    }

    public String getTitle() { return titleView.getText().toString(); }

    public void setTitle(String title) { titleView.setText(title); }

    /** The button's label. */
    public CharSequence getText() { return titleView.getText(); }

    public void setDescription(String description) {
        descriptionView.setText(description);
        // A null or empty description hides its view with GONE, so it takes no space.
        descriptionView.setVisibility(description == null || description.isEmpty() ? GONE : VISIBLE);
    }

    public boolean isEditable() { return editable; }

    /** Editable: the text field shows and takes the focus; otherwise the view is a button. */
    public void setEditable(boolean editable) {
        this.editable = editable;
        input.setVisibility(editable ? VISIBLE : GONE);
        // As a button, FOCUS_BLOCK_DESCENDANTS keeps focus off the children; when editable, the
        // view itself stops being focusable and its children may take focus.
        setDescendantFocusability(editable ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
        setFocusable(!editable);
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        // When editable, the request goes to the input instead of this layout, so moving focus
        // onto the action enters the text field.
        return editable ? input.requestFocus(direction, previouslyFocusedRect) : super.requestFocus(direction, previouslyFocusedRect);
    }
}
