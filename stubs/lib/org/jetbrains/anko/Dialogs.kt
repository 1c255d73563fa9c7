// Stand-in for the Anko library's dialog functions (no registry serves Anko): the ones this app calls.
@file:JvmName("AndroidDialogsKt")

package org.jetbrains.anko

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface

fun Context.alert(message: CharSequence, title: CharSequence? = null, init: (AlertBuilder<DialogInterface>.() -> Unit)? = null): AlertBuilder<DialogInterface> =
    AndroidAlertBuilder(this).apply {
        builder.setMessage(message)
        title?.let { builder.setTitle(it) }
        init?.invoke(this)
    }

fun Context.alert(message: Int, title: Int? = null, init: (AlertBuilder<DialogInterface>.() -> Unit)? = null): AlertBuilder<DialogInterface> =
    alert(getString(message), title?.let { getString(it) }, init)

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> = AndroidAlertBuilder(this).apply(init)

@Suppress("DEPRECATION")
fun Context.progressDialog(message: CharSequence): ProgressDialog = ProgressDialog(this).apply {
    // This stub always makes an indeterminate spinner, unlike Anko, whose progressDialog shows a
    // horizontal determinate bar and leaves the spinner to indeterminateProgressDialog.
    isIndeterminate = true
    setMessage(message)
    show()
}

fun Context.progressDialog(message: Int): ProgressDialog = progressDialog(getString(message))
