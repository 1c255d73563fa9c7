package com.garvilix.player.utils

import android.app.Activity
import com.garvilix.player.R
import com.google.android.material.snackbar.Snackbar

/** Tells of a network error with a retry action that runs [action]. */
fun Activity.retryOnClick(action: () -> Unit) {
    Snackbar.make(findViewById(android.R.id.content), R.string.network_error_check_internet, Snackbar.LENGTH_INDEFINITE)
        .setAction(R.string.player_retry) { action() }
        .show()
}
