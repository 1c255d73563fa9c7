/*
 * Displays each suggestion row as a single-line list item showing the text column. The column-name
 * functions are shared with SuggestionCursorFactory, so the builder and the adapter agree on the
 * cursor's layout.
 */
package com.garvilix.player.search

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cursoradapter.widget.CursorAdapter

/** Shows the search suggestions: one line of text per row of a SuggestionCursorFactory cursor. */
class SuggestionsAdapter(context: Context) : CursorAdapter(context, null, 0) {
    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View =
        LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)

    /**
     * The column is looked up by name on each bind, and this throws if the cursor lacks it.
     */
    override fun bindView(view: View, context: Context, cursor: Cursor) {
        (view as TextView).text = cursor.getString(cursor.getColumnIndexOrThrow(textColumn()))
    }

    companion object {
        @JvmStatic fun idColumn() = "itemId"
        @JvmStatic fun typeColumn() = "type"
        @JvmStatic fun textColumn() = "text"
    }
}
