package tv.vhx.api

/** The activation code the public API hands out for signing a TV in on another device. */
data class CodeResponse(val code: String)
