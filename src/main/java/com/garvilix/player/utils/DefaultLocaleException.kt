package com.garvilix.player.utils

/** No content locale is known yet (the settings have not been loaded). */
class DefaultLocaleException : RuntimeException("No content locale")
