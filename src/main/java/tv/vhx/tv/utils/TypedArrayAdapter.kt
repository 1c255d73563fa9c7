package tv.vhx.tv.utils

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.Presenter

/** An ArrayObjectAdapter whose items are of one type. */
open class TypedArrayAdapter<T>(presenter: Presenter) : ArrayObjectAdapter(presenter) {

    val items: List<T> get() = unmodifiableList()

    @Suppress("UNCHECKED_CAST")
    override fun get(index: Int): T = super.get(index) as T
}
