/*
 * Drives the detail, topics and search screens through Robolectric and reads what their lists
 * show. A row is reduced to its title or message text, plus a star when any lock or premium marker
 * is visible. A row with no such text reads as "<loading>". Loading is asynchronous, so each check
 * first waits with settle, which runs the main looper until a condition holds. In these waits,
 * items of type 5 are the rows still loading.
 */
package com.garvilix.player.details

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvilix.player.R
import com.garvilix.player.http.ContentLocale
import com.garvilix.player.preferences.Preferences
import com.garvilix.player.search.SearchResultsActivity
import com.garvilix.player.subscribe.SubscriptionPlanActivity
import com.garvilix.player.video.RecipeActivity
import com.garvilix.player.video.TopicsActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import standin.StandIn
import standin.close
import standin.openStarted
import standin.waitFor

@RunWith(RobolectricTestRunner::class)
class ContentScreensTest {
    /**
     * Each test begins with English as the only and the active locale.
     */
    @Before fun locale() {
        val l = ContentLocale().apply { code = "en-US"; spaceId = "space-en-US"; androidContentfulAccessToken = "token-en-US"; cloudSearchUrl = StandIn.url + "/search/en-US" }
        Preferences.setLocales(listOf(l)); Preferences.setContentLocale(l)
    }

    private fun settle(until: () -> Boolean) {
        // Gives up after ten seconds without failing, leaving the assertions that follow to report
        // what was shown.
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); if (until()) break; Thread.sleep(20) }
        // One more idle after the loop runs work posted during the last step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun rows(rv: RecyclerView): List<String> {
        // A 1080 by 20000 layout gives the list room to lay out every row as a child, so
        // childCount covers all items read here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY)); rv.layout(0, 0, 1080, 20000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.map { v ->
            val t = v.findViewById<TextView>(R.id.title) ?: v.findViewById<TextView>(R.id.message)
            val lock = v.findViewById<View>(R.id.lock_image)?.visibility == View.VISIBLE || v.findViewById<View>(R.id.premium_overlay)?.visibility == View.VISIBLE || v.findViewById<View>(R.id.lock_icon)?.visibility == View.VISIBLE
            (t?.text?.toString() ?: "<loading>") + (if (lock) "*" else "")
        }
    }

    private inline fun <reified A : android.app.Activity> open(vararg extras: Pair<String, String>, action: String? = null): ActivityController<A> {
        // Every extra is a string. The action is set only when one is given.
        val i = Intent(RuntimeEnvironment.getApplication(), A::class.java); extras.forEach { i.putExtra(it.first, it.second) }; action?.let { i.action = it }
        // setup() takes the activity through create, start and resume so it is shown and laid out.
        return Robolectric.buildActivity(A::class.java, i).setup()
    }

    @Test fun detailScreensLoadTheirItemAndRows() {
        val courseScreen = open<CourseDetailsActivity>("id" to "course-bread")
        val course = courseScreen.get()
        // Four rows: the course header and its three lessons.
        settle { course.adapter.itemCount == 4 }
        // Lessons are locked for a user without a subscription.
        assertEquals(listOf("Bread from Scratch", "Mixing and Kneading*", "Shaping*", "Baking*"), rows(course.recyclerView))
        // The button on the first lesson row starts the subscription screen, which is then opened
        // and closed again.
        course.recyclerView.getChildAt(1).findViewById<View>(R.id.button).performClick()
        settle { shadowOf(course).peekNextStartedActivity() != null }
        courseScreen.openStarted<SubscriptionPlanActivity>().close(courseScreen)

        val author = open<AuthorDetailsActivity>("authorId" to "author-anna").get()
        // Waits for at least eight items with no loading row left, since paging may add rows after
        // the first ones appear.
        settle { author.adapter.items.size >= 8 && author.adapter.items.none { it.type == 5 } }
        assertEquals(listOf("Anna Berg", "Knife Basics", "A Good Stock", "Eggs Three Ways", "Five Mother Sauces*", "Fresh Pasta Dough", "Sourdough at Home", "Focaccia"), rows(author.recyclerView))

        // A series seen before, ending with season 1, leaves the next one its own first season header.
        val street = open<SeriesDetailsActivity>("id" to "series-street").get()
        settle { street.adapter.items.size >= 4 && street.adapter.items.none { it.type == 5 } }
        val series = open<SeriesDetailsActivity>("id" to "series-kitchen").get()
        settle { series.adapter.items.size >= 8 && series.adapter.items.none { it.type == 5 } }
        // Each season's header comes before its first episode, and only one episode is locked.
        assertEquals(listOf("Kitchen Basics", "Season 1", "Kitchen Basics 1", "Kitchen Basics 2", "Kitchen Basics 3", "Season 2", "Kitchen Basics 2.1*", "Kitchen Basics 2.2"), rows(series.recyclerView))

        val topic = open<TopicDetailsActivity>("topicId" to "topic-bread").get()
        settle { topic.adapter.items.size >= 3 && topic.adapter.items.none { it.type == 5 } }
        // Only the row count is checked for the topic.
        assertEquals(3, rows(topic.recyclerView).size)

        val recipeScreen = open<RecipeActivity>("id" to "video-knife")
        val recipe = recipeScreen.get()
        settle { recipe.supportFragmentManager.findFragmentByTag("details") != null }
        assertEquals("VideoDetailsFragment", recipe.supportFragmentManager.findFragmentByTag("details")!!.javaClass.simpleName)
        // Back on the screen, the video is fetched again and its details take the place of the first ones.
        val details = recipe.supportFragmentManager.findFragmentByTag("details")
        recipeScreen.pause().stop().restart().start().resume()
        settle { recipe.supportFragmentManager.findFragmentByTag("details").let { it != null && it !== details } }
        // Counting by tag shows the first fragment was removed rather than kept beside the new
        // one.
        assertEquals(1, recipe.supportFragmentManager.fragments.count { it.tag == "details" })
    }

    @Test fun failedOrMissingContentEndsTheLoading() {
        ShadowLog.clear()
        val series = open<SeriesDetailsActivity>("slug" to "no-such-series").get()
        // The failure is seen only in the log. The message must match exactly, double space
        // included.
        waitFor { ShadowLog.getLogs().any { it.msg == "Error getting  series" } }
        // No rows are added for a missing series.
        assertEquals(0, series.adapter.itemCount)
        open<RecipeActivity>("id" to "no-such-video")
        waitFor { ShadowLog.getLogs().any { it.msg == "Error getting video" } }

        // The topic is at hand, but its videos' page is refused: the loading row goes.
        val bread = com.garvilix.player.content.api.CourseService().fetchTopics(1000, 0).toList().blockingGet().first { it.id == "topic-bread" }
        // Setting a wrong token on the stored locale, after the topics were fetched, makes the
        // screen's later requests fail.
        Preferences.localeStore.locale!!.androidContentfulAccessToken = "token-wrong"
        val topic = Robolectric.buildActivity(TopicDetailsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), TopicDetailsActivity::class.java).putExtra(TopicDetailsActivity.topicExtraKey, bread.toBundle())).setup().get()
        settle { topic.adapter.items.none { it.viewType == 5 } }
        // One item stays once the loading row is gone.
        assertEquals(1, topic.adapter.itemCount)
        open<TopicsActivity>()
        // With the wrong token still set, the topics screen logs its failure.
        waitFor { ShadowLog.getLogs().any { it.msg == "Error getting topics" } }
    }

    @Test fun topicsFilterAndSearchPages() {
        val topicsScreen = open<TopicsActivity>()
        val topics = topicsScreen.get()
        settle { topics.adapter.itemCount == 3 }
        // The filter applies without waiting, as the rows are read straight away.
        topics.searchView.setQuery("pa", false)
        assertEquals(listOf("Pasta"), rows(topics.recyclerView))
        topics.recyclerView.getChildAt(0).performClick()
        val topic = topicsScreen.openStarted<TopicDetailsActivity>()
        // The started screen gets the clicked topic's id under topicIdExtraKey.
        assertEquals("topic-pasta", topic.get().intent.getStringExtra(TopicDetailsActivity.topicIdExtraKey))
        topic.close(topicsScreen)

        val search = open<SearchResultsActivity>("query" to "cook", action = Intent.ACTION_SEARCH).get()
        // The first page holds eight results.
        settle { search.adapter.items.size >= 8 }
        // The first series is featured first; items not yet released are locked.
        assertEquals(listOf("Kitchen Basics", "Anna Berg", "Marco Ruiz", "Street Food Stories", "Knife Basics", "Five Mother Sauces*", "A Good Stock", "Fresh Pasta Dough"), rows(search.recyclerView))
        // The list loads a second page on its own, after which pageNumber is 2 with twelve items.
        settle { search.adapter.items.size >= 12 }
        assertEquals(2, search.pageNumber)
    }
}
