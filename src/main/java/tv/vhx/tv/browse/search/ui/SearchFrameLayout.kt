/*
 * A FrameLayout that, while focusSearchBar is set, sends incoming focus requests to its child with
 * id searchBar. It falls back to the normal FrameLayout focus search if that child is missing or
 * refuses focus. The flag is written into a SavedState parcel after the superclass state and read
 * back on restore.
 */
package tv.vhx.tv.browse.search.ui

import android.content.Context
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.garvilix.player.R

class SearchFrameLayout : FrameLayout {
    /**
     * Starts true on a freshly built view; after a restore it takes the saved value instead.
     */
    var focusSearchBar = true

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onSaveInstanceState(): Parcelable? {
        return SavedState(super.onSaveInstanceState()).apply {
            focusSearchBar = this@SearchFrameLayout.focusSearchBar
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Any other state type yields null here, so the super call gets null and the flag becomes
        // false rather than its initial true.
        val savedState = state as? SavedState
        super.onRestoreInstanceState(savedState?.superState)
        focusSearchBar = savedState?.focusSearchBar ?: false
        requestLayout()
    }

    /**
     * When the search bar accepts focus, direction and previouslyFocusedRect are not used; they
     * only reach the fallback.
     */
    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        if (focusSearchBar) {
            val searchBar = findViewById<View>(R.id.searchBar)
            if (searchBar?.requestFocus() == true) {
                return true
            }
        }

        return super.requestFocus(direction, previouslyFocusedRect)
    }

    class SavedState : BaseSavedState {
        var focusSearchBar = false

        constructor(superState: Parcelable?) : super(superState)

        private constructor(inParcel: Parcel) : super(inParcel) {
            // Read in the same order writeToParcel writes: superclass state first, then the boxed
            // flag; a non-Boolean value becomes false.
            focusSearchBar = inParcel.readValue(ClassLoader.getSystemClassLoader()) as? Boolean ?: false
        }

        override fun writeToParcel(outParcel: Parcel, flags: Int) {
            super.writeToParcel(outParcel, flags)
            outParcel.writeValue(focusSearchBar)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(inParcel: Parcel): SavedState {
                    return SavedState(inParcel)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
