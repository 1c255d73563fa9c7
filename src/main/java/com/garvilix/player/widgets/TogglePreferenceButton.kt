/*
 * Shows a preference row with an icon, a title, a separator and a Switch, set up from XML
 * attributes, and sends switch changes out as an Rx Boolean stream. The constructor reads the
 * attributes, inflates the row layout and passes it to setLayout, then looks up the child views. A
 * click flips the switch, and the switch's change listener pushes the new state into
 * toggleSubject, so both taps and code that sets toggled reach subscribers. After each layout pass
 * the row hides its separator when it is the last visible child of its parent.
 */
package com.garvilix.player.widgets

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.garvilix.player.R
import io.reactivex.Observable
import io.reactivex.functions.Function

class TogglePreferenceButton : PreferenceItemView {

    private val toggleSubject = io.reactivex.subjects.PublishSubject.create<Boolean>()
    /**
     * onErrorReturn turns an upstream error into a final false, followed by completion.
     */
    val toggleChanges: Observable<Boolean> = toggleSubject.onErrorReturn(ErrorFilter)

    private var icon: ImageView? = null
    private var titleView: TextView? = null
    private var separator: View? = null
    private var toggleSwitch: Switch? = null

    private var title: String = ""
    private var titleResId: Int = 0
    private var iconResId: Int = 0
    private var defaultToggled: Boolean = false

    /**
     * Before the switch is found, reading gives false and writing does nothing; setting a
     * different value fires the change listener, so it also emits.
     */
    var toggled: Boolean
        get() = toggleSwitch?.isChecked ?: false
        set(value) {
            toggleSwitch?.isChecked = value
        }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.TogglePreferenceButton, defStyleAttr, 0)
        try {
            // The loop runs once per attribute actually set, and an empty attribute set skips it.
            for (i in 0..(typedArray.indexCount - 1)) {
                val attr = typedArray.getIndex(i)
                when (attr) {
                    // icon
                    R.styleable.TogglePreferenceButton_android_icon -> iconResId = typedArray.getResourceId(attr, 0)
                    // default toggle state
                    R.styleable.TogglePreferenceButton_android_checked -> defaultToggled = typedArray.getBoolean(attr, false)
                    // title
                    R.styleable.TogglePreferenceButton_android_title -> {
                        title = typedArray.getString(attr)
                        // The resource id is non-zero only when the title attribute points to a
                        // string resource, and updateTitle then prefers it over the literal.
                        titleResId = typedArray.getResourceId(attr, 0)
                    }
                }
            }
        } finally {
            // The TypedArray is recycled in finally, so it is released even if reading an
            // attribute throws.
            typedArray.recycle()
        }
        val view = LayoutInflater.from(context).inflate(R.layout.widget_toggle_preference_button, null)
        if (view is ViewGroup) {
            setLayout(view)
        }
        icon = view.findViewById(R.id.icon) as ImageView
        separator = view.findViewById(R.id.separator)

        // Title and switch are looked up through this view, not through the inflated one; if
        // either is not found it stays null and later safe calls skip it.
        titleView = findViewById(R.id.title) as? TextView
        updateTitle()
        updateIcon()

        toggleSwitch = findViewById(R.id.toggle) as? Switch
        // The default state is set before the listener is attached, so the initial value is not
        // emitted.
        toggleSwitch?.isChecked = defaultToggled

        toggleSwitch?.setOnCheckedChangeListener { _, isChecked ->
            toggleSubject.onNext(isChecked)
        }
    }

    private fun updateTitle() {
        title = if (titleResId != 0) {
            resources.getString(titleResId)
        } else {
            title
        }
        titleView?.text = title
    }

    private fun updateIcon() {
        icon?.setImageResource(iconResId)
    }

    override fun onClicked() {
        super.onClicked()
        // A disabled row still runs super.onClicked but keeps its switch state.
        if (isEnabled) {
            toggled = !toggled
        }
    }

    // Turns an error in the toggle stream into an untoggled value
    private object ErrorFilter : Function<Throwable, Boolean> {
        override fun apply(it: Throwable): Boolean = false
    }

    fun updateSeparatorVisibility() {
        val parent = parent
        if (parent is ViewGroup) {
            val childCount = parent.childCount
            if (childCount > 0) {
                // Worked example: children A visible, B visible, C gone gives lastVisibleIndex 1,
                // so only B hides its separator. If no child is visible the index stays 0.
                var lastVisibleIndex = 0
                for (index in 0..childCount - 1) {
                    val child = parent.getChildAt(index)
                    if (child.visibility == View.VISIBLE && index > lastVisibleIndex) {
                        lastVisibleIndex = index
                    }
                }
                if (parent.indexOfChild(this) == lastVisibleIndex) {
                    separator?.visibility = View.GONE
                } else {
                    separator?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // This is rechecked on every layout, so a sibling becoming visible or gone is reflected on
        // the next pass.
        updateSeparatorVisibility()
    }
}
