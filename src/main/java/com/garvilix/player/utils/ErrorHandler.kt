package com.garvilix.player.utils

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.garvilix.player.R
import com.garvilix.player.errors.ErrorClassifier
import com.garvilix.player.errors.ErrorPolicy

/** Reports an error that a screen cannot recover from: logged, and told to the user. */
object ErrorHandler {
    @JvmStatic
    fun handle(context: Context, error: Throwable) {
        Log.e("ErrorHandler", "Error", error)
        val network = ErrorClassifier(context).classify(error).matches(ErrorPolicy.retry())
        Toast.makeText(context, if (network) R.string.network_error_check_internet else R.string.technical_difficulties, Toast.LENGTH_LONG).show()
    }
}
