/*
 * Waits until the browse rows have loaded, then prints one line per row. A row with no header name
 * is printed as featured, under the name of its adapter's item. Cards are joined with " | ". A
 * video shows its formatted duration, or "live" when it has none, and a view-all card prints as
 * "View all". The last line compares the loaded row count with the total.
 */
package tv.vhx.tv

import androidx.leanback.widget.ListRow
import androidx.lifecycle.ViewModelProviders
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandIn
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.formattedDurationSuffixed
import tv.vhx.tv.browse.explore.TvBrowseViewModel
import tv.vhx.tv.utils.ItemArrayAdapter

/**
 * The TV start command (README): runs the TV launcher activity under Robolectric as a television, with
 * the stand-in server, and prints what the browse tab shows. Runs only with -Dstart=true.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvStart {

    @Test fun start() {
        // assumeTrue skips the test rather than failing it when the property is not set to "true".
        assumeTrue("the TV start command runs with -Dstart=true", System.getProperty("start") == "true")
        val home = TvHome()
        val rows = ViewModelProviders.of(home.activity).get(TvBrowseViewModel::class.java).adapter
        // The wait ends only once every loaded row's adapter has loaded at least one page, so no
        // printed row is empty only because it is still loading.
        home.waitFor("browse rows") { rows.size() > 0 && rows.items.all { (it.adapter as ItemArrayAdapter).currentPage > 0 } }

        println("TV home (stand-in server at ${StandIn.url}), browse tab:")
        rows.items.forEach { row: ListRow ->
            val adapter = row.adapter as ItemArrayAdapter
            val cards = adapter.items.joinToString(" | ") { item ->
                when (item) {
                    is ItemArrayAdapter.ViewAllCard -> "View all"
                    is Video -> "${item.name} (${item.formattedDurationSuffixed ?: "live"})"
                    else -> "${item.name}"
                }
            }
            println(if (row.headerItem.name == null) "  [featured] ${adapter.item.name}: $cards" else "  ${row.headerItem.name}: $cards")
        }
        println("  (${rows.size()} of ${rows.totalItems} rows loaded; more load as the selection moves down)")
    }
}
