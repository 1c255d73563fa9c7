/*
 * Tests MainActivity's home: section pages that are rebuilt when the content locale changes, and
 * search suggestions that open a details screen. Settings load before each test and the
 * computation scheduler is a TestScheduler moved by standin.waitFor; afterwards the first locale
 * is restored so later tests see the default pages.
 */
package com.garvilix.player.main

import androidx.appcompat.widget.SearchView
import androidx.viewpager.widget.ViewPager
import com.garvilix.player.account.SettingsLoader
import com.garvilix.player.content.ContentType
import com.garvilix.player.details.SeriesDetailsActivity
import com.garvilix.player.preferences.Preferences
import com.garvilix.player.search.SuggestionsAdapter
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.StandIn
import standin.close
import standin.openStarted

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    // Time of Rx's delays (the search box's debounce), moved by waitFor.
    private val time = TestScheduler()

    @Before fun settings() {
        StandIn.url
        SettingsLoader().load().blockingFirst()
        RxJavaPlugins.setComputationSchedulerHandler { time }
    }

    @After fun defaults() {
        // Puts back the first locale, since sectionPagesFollowTheContentLocale switches to the
        // second.
        Preferences.setContentLocale(Preferences.observeLocales().blockingFirst()[0])
        RxJavaPlugins.reset()
    }

    private fun waitFor(what: String, done: () -> Boolean) = standin.waitFor(what, time, done)

    private fun titles(pager: ViewPager) = (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() }

    @Test fun sectionPagesFollowTheContentLocale() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the pages") { home.viewPager.adapter != null }
        // The first locale shows five sections.
        assertEquals(listOf("Today", "Shows", "Recipes", "Tastemakers", "Plus"), titles(home.viewPager))

        // Switching to the second locale rebuilds the pager; waiting for a count of 3 tells the
        // new adapter from the old five-page one.
        Preferences.setContentLocale(Preferences.observeLocales().blockingFirst()[1])
        waitFor("the other locale's pages") { home.viewPager.adapter!!.count == 3 }
        assertEquals(listOf("Today", "Shows", "Recipes"), titles(home.viewPager))
    }

    @Test fun aTypedQueryGivesSuggestionsAndATapOpensTheirScreen() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = controller.get()
        home.searchView.setQuery("kitchen", false)
        val adapter = home.searchView.suggestionsAdapter as SuggestionsAdapter
        // The search box's debounce delay runs on the TestScheduler, so suggestions appear only as
        // waitFor moves time on.
        waitFor("suggestions") { (adapter.cursor?.count ?: 0) > 0 }
        val cursor = adapter.cursor
        // Moves the cursor to the first row whose type column is series; first throws if no such
        // row exists.
        val series = (0 until cursor.count).first {
            cursor.moveToPosition(it)
            cursor.getString(cursor.getColumnIndex(SuggestionsAdapter.typeColumn())) == ContentType.series
        }
        // suggestionListener is private, so it is read by reflection; calling its
        // onSuggestionClick acts like a tap on that row.
        val listener = MainActivity::class.java.getDeclaredField("suggestionListener").apply { isAccessible = true }.get(home)
        (listener as SearchView.OnSuggestionListener).onSuggestionClick(series)
        // openStarted and close come from standin; the test expects a SeriesDetailsActivity to
        // have been started from the tap.
        controller.openStarted<SeriesDetailsActivity>().close(controller)
    }
}
