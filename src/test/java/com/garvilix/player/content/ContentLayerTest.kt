/*
 * Tests the content layer against the content served for the locale chosen in Preferences. It
 * covers models read by id or slug, paged sources for sets, authors and topics, topics and lessons
 * lists, search with saved queries and suggestions, and parcelling. Each test starts from an
 * English-only locale list set before it. One test changes the active locale to show that reads
 * use that locale's space and token. Item models are DetailItem values read through ContentKeys,
 * so titles come from the title key.
 */
package com.garvilix.player.content

import android.os.Parcel
import com.garvilix.player.content.api.CourseService
import com.garvilix.player.http.ContentLocale
import com.garvilix.player.legacy.ContentRepository
import com.garvilix.player.legacy.Series
import com.garvilix.player.legacy.Video
import com.garvilix.player.preferences.Preferences
import com.garvilix.player.search.SearchHelper
import com.garvilix.player.search.SuggestionCursorFactory
import com.garvilix.player.search.SuggestionsAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class ContentLayerTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Builds a locale whose space id, token and search URL all derive from its code. The token can
     * be passed in to mismatch the space.
     */
    private fun locale(code: String, token: String = "token-$code") = ContentLocale().apply {
        this.code = code; spaceId = "space-$code"; androidContentfulAccessToken = token; cloudSearchUrl = StandIn.url + "/search/$code"
    }

    /**
     * Runs before each test so a locale list set by one test does not carry into the next.
     */
    @Before fun useEnglishLocale() {
        Preferences.setLocales(listOf(locale("en-US")))
    }

    private fun titles(items: List<com.garvilix.player.model.DetailItem>) = items.map { it.title() }

    private fun com.garvilix.player.model.DetailItem.title() = this[ContentKeys.title]

    @Test fun contentReadsYieldPopulatedModels() {
        val video = ContentRepository.VideoService.fetchVideo("video-knife").blockingFirst()
        assertEquals("Knife Basics", video.title)
        assertEquals("Anna Berg", video.title2)
        assertEquals("Kitchen Basics", video.seriesName)
        assertEquals("knife-basics", video.slug)
        // Duration 420, order 1 and one recipe check that numeric and list fields are mapped, not
        // only strings.
        assertEquals(listOf(420, 1, 1), listOf(video.duration, video.order, video.recipes.size))
        // Image assets keep this fixed order: author images first, fallback last. Index 4 is the
        // landscape image checked next.
        assertEquals(listOf("authorSquare", "authorLandscape", "authorPortrait", "portrait", "landscape", "square", "fallback"),
            video.imageAssets.map { it.orientation })
        assertEquals(StandIn.url + "/images/video-landscape.png", video.imageAssets[4].url)
        assertEquals(listOf("portrait", "landscape", "square", "portraitSeriesPromo", "landscapeSeriesPromo"), video.videoAssets.map { it.name })
        assertFalse(video.isFeatured)
        // isFeatured is per video: false for video-knife, true for video-sauce.
        assertTrue(ContentRepository.fetchVideo("video-sauce").blockingFirst().isFeatured)

        val course = ContentRepository.VideoService.fetchCourse("course-bread").blockingFirst()
        assertEquals(listOf("Bread from Scratch", "Three lessons from flour to a baked loaf."), listOf(course.title, course.description))
        // A course with no description gets this default text; here it is reached through the slug
        // lookup.
        assertEquals("No description yet.", CourseService().fetchBySlug("knife-skills").blockingFirst().description)

        val series = ContentRepository.VideoService.fetchSeries("series-kitchen").blockingFirst()
        assertEquals(listOf("Kitchen Basics", "season", "2"), listOf(series.title, series.episodeOrdering, series.numberOfSeasons.toString()))
        // getBySlug resolves a series slug to its entry id.
        assertEquals("series-street", CourseService().getBySlug("street-food-stories").blockingFirst().entryId)

        val author = ContentRepository.getAuthor("author-marco").blockingFirst()
        assertEquals("Marco Ruiz", author.title)
        assertEquals(listOf("portrait", "square"), author.imageAssets.map { it.orientation })

        val topic = TmContent().byId("topic-bread").blockingFirst()
        assertEquals(listOf(ContentType.topic, "Bread"), listOf(topic.type, topic.title()))
        // Mapping an author gives a header item.
        assertEquals(ContentType.header, LessonMapper.mapFrom(author).type())
    }

    @Test fun readsFollowTheChosenLocalesSpaceAndToken() {
        // The German locale is given the English token, so space and token mismatch. A read must
        // fail while German is active and succeed once English is back.
        val german = locale("de-DE", token = "token-en-US")
        Preferences.setLocales(listOf(locale("en-US"), german))
        Preferences.setContentLocale(german)
        ContentRepository.VideoService.setLocale(german)
        assertTrue(runCatching { ContentRepository.getAuthor("author-anna").blockingFirst() }.isFailure)
        Preferences.setContentLocale(locale("en-US"))
        assertEquals("Anna Berg", ContentRepository.getAuthor("author-anna").blockingFirst().title)
    }

    @Test fun aSetsVideosComePageByPageInSeasonOrder() {
        val series = ContentRepository.VideoService.fetchSeries("series-kitchen").blockingFirst()
        val source = LessonMapper.createVideoSource(series.videoSourceKey(), series.videoSourceId())
        // Four pages of two over five videos give 2, 2, 1, then an empty page. The source keeps
        // its position between calls and returns empty past the end.
        val pages = (1..4).map { source.loadPage(2).blockingFirst() }
        assertEquals(listOf(listOf("Knife Basics", "A Good Stock"), listOf("Eggs Three Ways", "Five Mother Sauces"), listOf("Fresh Pasta Dough"), emptyList()),
            pages.map { titles(it) })
        // Season numbers follow page order: three in season 1, then two in season 2.
        assertEquals(listOf(1, 1, 1, 2, 2), pages.flatten().map { it.getInt(ContentKeys.season()) })
        // Asked for 20, an author's source returns all seven of that author's videos.
        assertEquals(7, LessonMapper.videoSourceFor("author-anna").getItems(20).blockingFirst().size)
        val topic = LessonMapper.map(TmContent().byId("topic-bread").blockingFirst().toBundle())
        // The topic is turned into a bundle and mapped back to a source. A page of 5 then holds
        // both of the topic's videos.
        assertEquals(listOf("Sourdough at Home", "Focaccia"), titles(topic.nextPage(5).blockingFirst()))
    }

    @Test fun topicsLessonsAndItemsByIds() {
        // fetchTopics(1000, 0) returns all three topics in this order. With 1 and 1 it returns
        // only the second.
        assertEquals(listOf("Bread", "Pasta", "Quick Meals"), titles(CourseService().fetchTopics(1000, 0).toList().blockingGet()))
        assertEquals(listOf("Pasta"), titles(CourseService().fetchTopics(1, 1).toList().blockingGet()))

        val lessons = LessonsService().fetchLessons("course-bread", 0).toList().blockingGet()
        assertEquals(listOf("Mixing and Kneading", "Shaping", "Baking"), titles(lessons))
        // The second argument changes the count: 0 gives all three lessons of course-bread, 2
        // gives two.
        assertEquals(2, LessonsService().fetchLessons("course-bread", 2).toList().blockingGet().size)

        // An id that matches nothing is dropped. The rest keep the request's order, each typed by
        // its kind.
        val items = LessonsService().fetchItems(listOf("video-tacos", "course-bread", "missing", "author-marco")).toList().blockingGet()
        assertEquals(listOf("video-tacos", "course-bread", "author-marco"), items.map { it.id() })
        assertEquals(listOf(ContentType.video, ContentType.course, ContentType.author), items.map { it.type })
    }

    @Test fun searchPagesSuggestionsAndSavedQueries() {
        val search = SearchHelper(context)
        // Pages 0 to 2 of "cook" hold 8, 4 and 0 results with twelve distinct ids, so pages do not
        // overlap.
        val pages = (0..2).map { search.search("cook", it).blockingFirst() }
        assertEquals(listOf(8, 4, 0), pages.map { it.size })
        assertEquals(12, pages.flatten().map { it.id() }.toSet().size)
        // Without a page argument, the first two results are the authors.
        assertEquals(listOf("author-anna", "author-marco"), search.search("cook").blockingFirst().take(2).map { it.id() })
        // A mixed-case two-word query yields only Focaccia.
        assertEquals(listOf("Focaccia"), titles(search.search("EASY bread").blockingFirst()))
        // A blank query gives an empty list rather than an error.
        assertTrue(search.search(" ").blockingFirst().isEmpty())

        search.saveQuery("pasta")
        search.saveQuery("bread")
        // Saving a query again adds no duplicate and does not move it, so the order of first
        // saving stays.
        search.saveQuery("pasta")
        assertEquals(listOf("pasta", "bread"), search.savedQueries())
        val cursor = SuggestionCursorFactory.create(context, search.search("tacos").blockingFirst())
        val rows = (0 until cursor.count).map { cursor.moveToPosition(it); listOf(SuggestionsAdapter.typeColumn(), SuggestionsAdapter.textColumn(), SuggestionsAdapter.idColumn()).map { c -> cursor.getString(cursor.getColumnIndex(c)) } }
        // Saved queries come first as search-term rows with an empty id, then the results. Each
        // row is read as type, text and id.
        assertEquals(listOf(listOf(ContentType.searchTerm, "pasta", ""), listOf(ContentType.searchTerm, "bread", ""), listOf(ContentType.video, "Tacos al Pastor", "video-tacos")), rows)
    }

    @Test fun videoAndSeriesKeepTheirFieldsThroughAParcel() {
        val video = ContentRepository.fetchVideo("video-knife").blockingFirst()
        val series = ContentRepository.VideoService.fetchSeries("series-kitchen").blockingFirst()
        // Both objects share one parcel. Reading starts again at position 0, so the read order
        // must match the write order.
        val parcel = Parcel.obtain()
        video.writeToParcel(parcel, 0)
        series.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val video2 = Video.CREATOR.createFromParcel(parcel)
        val series2 = Series.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        assertEquals(listOf(video.title, video.summary, video.seriesName, video.title2, video.publishDate, video.slug),
            listOf(video2.title, video2.summary, video2.seriesName, video2.title2, video2.publishDate, video2.slug))
        assertEquals(listOf(video.duration, video.order, video.imageAssets.size, video.recipes.size),
            listOf(video2.duration, video2.order, video2.imageAssets.size, video2.recipes.size))
        // For the series, only the season count and ordering are checked after the round trip.
        assertEquals(listOf(2, "season"), listOf(series2.numberOfSeasons, series2.episodeOrdering))
    }
}
