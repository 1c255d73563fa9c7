package com.garvilix.player.content

/** Types of DetailItems: the content types of the entries, plus the app's own. */
object ContentType {
    const val video = "video"
    const val lesson = "lesson"
    const val course = "course"
    const val series = "series"
    const val author = "author"
    const val topic = "topic"
    const val header = "header"
    const val search = "search"
    const val searchTerm = "searchTerm"
    const val searchSuggestion = "searchSuggestion"
    const val fullscreen = "fullscreen"
    const val adUnit = "adUnit"

    fun fullscreen() = fullscreen
    fun series() = series
    fun video() = video
}
