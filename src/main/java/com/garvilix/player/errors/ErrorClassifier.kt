/*
 * Sorts errors into Retry or Fail by checking the exception type and whether the device has a
 * connected network.
 */
package com.garvilix.player.errors

import android.content.Context
import android.net.ConnectivityManager
import java.io.IOException
import retrofit.RetrofitError

/** Tells network problems (retryable) from the other errors. */
class ErrorClassifier(private val context: Context) {

    class Classification(private val policy: ErrorPolicy) {
        fun policy(): ErrorPolicy = policy
        fun matches(policy: ErrorPolicy): Boolean = this.policy == policy
    }

    fun classify(error: Throwable): Classification {
        // Offline overrides the type: even a non-network error, such as a bad response, gets Retry
        // while no network is connected.
        val network = error is IOException || (error is RetrofitError && error.kind == RetrofitError.Kind.NETWORK) || !isOnline()
        return Classification(if (network) ErrorPolicy.Retry else ErrorPolicy.Fail)
    }

    @Suppress("DEPRECATION")
    private fun isOnline(): Boolean {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivity.activeNetworkInfo?.isConnected == true
    }
}
