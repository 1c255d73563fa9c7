package com.garvilix.player.utils

import android.os.Looper

object MainThread {
    fun check() = assertMainThread()

    /** Throws unless called on the main thread. */
    fun assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw IllegalStateException("Not on the main thread")
    }
}
