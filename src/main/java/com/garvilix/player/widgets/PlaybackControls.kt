package com.garvilix.player.widgets

/** The player's controls: what the play/pause area shows, and the seek bar's range. */
class PlaybackControls {
    enum class ControlsMode { none, play, pause, waiting }

    companion object {
        /** The seek bar's max: a position is shown per mille of the duration. */
        fun seekRange() = 1000
    }
}
