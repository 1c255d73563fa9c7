package com.garvilix.player.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

object ImageLoader {
    fun load(context: Context, url: String, view: ImageView) {
        Glide.with(context).load(url).into(view)
    }

    fun loadImage(context: Context, url: String, view: ImageView) = load(context, url, view)
}
