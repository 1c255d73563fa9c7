package com.garvilix.player.errors

/** What the user is offered after an error. */
sealed class ErrorPolicy {
    /** A network problem: the user may try again. */
    object Retry : ErrorPolicy()

    /** Nothing the user can do about it. */
    object Fail : ErrorPolicy()

    /** The policy of the common case, a network problem. */
    object Default {
        @JvmStatic
        fun create(): ErrorPolicy = Retry
    }

    companion object {
        @JvmStatic
        fun retry(): ErrorPolicy = Retry
    }
}
