package com.garvilix.player.utils

import android.os.Bundle

/** A row of a list: its view type and the values of the item it shows. */
class AdapterRow @JvmOverloads constructor(val type: Int, val bundle: Bundle = Bundle()) {
    val viewType get() = type
    val `object` get() = bundle
    val data get() = bundle

    fun type() = type
}
