/*
 * Activity and View extension shorthands over ViewVisibility, whose members are static for Java
 * callers. Hiding uses GONE, not INVISIBLE, so a hidden view also gives up its layout space.
 */
package com.garvilix.player.utils

import android.app.Activity
import android.view.View
import kotlin.properties.ReadOnlyProperty

/**
 * bindView and find are the same call: both hand back the delegate that ViewFinder.find builds for
 * that id.
 */
fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Any?, V> = ViewFinder.find(this, id)

fun <V : View> Activity.find(id: Int): ReadOnlyProperty<Any?, V> = ViewFinder.find(this, id)

fun View.show() = ViewVisibility.show(this)

fun View.hide() = ViewVisibility.hide(this)

/** The first [length] characters of the string. */
fun String.limit(length: Int): String = take(length)

object ViewVisibility {
    @JvmStatic
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View) = gone(view)

    @JvmStatic
    fun gone(view: View) {
        view.visibility = View.GONE
    }

    // The two visibleOr helpers return a visibility value for the caller to assign; they change no
    // view.
    @JvmStatic
    fun visibleOrGone(visible: Boolean) = if (visible) View.VISIBLE else View.GONE

    @JvmStatic
    fun visibleOrInvisible(visible: Boolean) = if (visible) View.VISIBLE else View.INVISIBLE
}
