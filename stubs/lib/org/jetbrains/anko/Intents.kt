// Stand-in for the Anko library's intent and toast helpers (no registry serves Anko): the ones this app calls.
@file:JvmName("IntentsKt")

package org.jetbrains.anko

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

/** Opens the URL in a browser; false when nothing can open it. */
fun Context.browse(url: String, newTask: Boolean = false): Boolean = start(Intent(Intent.ACTION_VIEW, Uri.parse(url)), newTask)

/** Opens an e-mail app with the address, subject and text filled in; false when there is none. */
fun Context.email(email: String, subject: String = "", text: String = ""): Boolean = start(
    Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        .putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        .putExtra(Intent.EXTRA_SUBJECT, subject)
        .putExtra(Intent.EXTRA_TEXT, text), false)

private fun Context.start(intent: Intent, newTask: Boolean): Boolean = try {
    if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
    true
} catch (e: ActivityNotFoundException) {
    false
}

fun Context.toast(message: Int): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

/** The view's descendants, depth first. */
fun View.childrenRecursiveSequence(): Sequence<View> = sequence {
    if (this@childrenRecursiveSequence is ViewGroup) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            yield(child)
            yieldAll(child.childrenRecursiveSequence())
        }
    }
}
