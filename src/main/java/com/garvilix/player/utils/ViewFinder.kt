package com.garvilix.player.utils

import android.app.Activity
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** Property delegates that look a view up in an activity on first read (after setContentView). */
object ViewFinder {
    @JvmStatic
    fun <V : View> find(activity: Activity, id: Int): ReadOnlyProperty<Any?, V> = LazyView { activity.findViewById<V>(id) }

    @JvmStatic
    fun <V : View> bindView(activity: Activity, id: Int): ReadOnlyProperty<Any?, V> = find(activity, id)

    @JvmStatic
    fun <V : View> findView(activity: Activity, id: Int): ReadOnlyProperty<Any?, V> = find(activity, id)

    private class LazyView<V>(private val lookup: () -> V) : ReadOnlyProperty<Any?, V> {
        private var view: V? = null

        override fun getValue(thisRef: Any?, property: KProperty<*>): V =
            view ?: (lookup() ?: throw IllegalStateException("View for '${property.name}' not found")).also { view = it }
    }
}
