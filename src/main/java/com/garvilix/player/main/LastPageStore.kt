package com.garvilix.player.main

import android.content.Context
import tv.vhx.VHXApplication

/** Keeps the home page that was shown last. */
object LastPageStore {
    fun save(page: String) {
        VHXApplication.context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("lastPage", page).apply()
    }
}
