/*
 * Builds the search suggestion cursor. It holds up to three saved queries as search-term rows with
 * an empty id, then one row per found item with its id, type and title, under SuggestionsAdapter's
 * column names.
 */
package com.garvilix.player.search

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import com.garvilix.player.content.ContentKeys
import com.garvilix.player.content.ContentType
import com.garvilix.player.model.DetailItem

object SuggestionCursorFactory {
    private const val savedShown = 3

    /** Rows for the newest saved queries, then for the found items. */
    fun create(context: Context, items: List<DetailItem>): Cursor {
        val cursor = MatrixCursor(arrayOf("_id", SuggestionsAdapter.idColumn(), SuggestionsAdapter.typeColumn(), SuggestionsAdapter.textColumn()))
        // _id is the row count before each add, so ids run 0, 1, 2 and on across both groups.
        SearchHelper(context).savedQueries().take(savedShown).forEach { cursor.addRow(arrayOf(cursor.count, "", ContentType.searchTerm, it)) }
        items.forEach { cursor.addRow(arrayOf(cursor.count, it.id, it.type, it[ContentKeys.title])) }
        return cursor
    }
}
