package com.valrebex.player.vhx.model

/** Where a video belongs (its series or collection) and what kind of content it is. */
data class Metadata(var parentName: String? = null, var contentType: String? = null)
