/*
 * Runs the home screen: a toolbar with search, sign-in, favorites, settings and cast items, above
 * a tabbed ViewPager of content sections built from the content locale preference. onCreate wires
 * the views and listeners, and onResume starts the live parts. It refreshes the session, re-checks
 * the menu items and subscribes to the locale preference, which feeds applyLocale. It also
 * subscribes to querySubject, which the query-text and focus listeners fill and which feeds
 * debounced suggestion results into the search view's adapter. Selecting a page passes the page
 * name to PageViewTracker and LastPageStore.
 */
package com.garvilix.player.main

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import androidx.core.view.MenuItemCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.google.android.gms.cast.framework.CastButtonFactory
import com.garvilix.player.R
import com.garvilix.player.analytics.AnalyticsTracker
import com.garvilix.player.account.AccountManager
import com.garvilix.player.account.AuthorizeActivity
import com.garvilix.player.account.FavoritesActivity
import com.garvilix.player.account.FavoritesRepository
import com.garvilix.player.account.SessionManager
import com.garvilix.player.account.SettingsActivity
import com.garvilix.player.data.ContentItemFactory
import com.garvilix.player.content.ContentType
import com.garvilix.player.preferences.Preferences
import com.garvilix.player.cast.BaseCastActivity
import com.garvilix.player.details.AuthorDetailsActivity
import com.garvilix.player.details.CourseDetailsActivity
import com.garvilix.player.details.SeriesDetailsActivity
import com.garvilix.player.details.TopicDetailsActivity
import com.garvilix.player.fullscreen.FullscreenActivity
import com.garvilix.player.http.ContentLocale
import com.garvilix.player.http.Sections
import com.garvilix.player.search.SearchHelper
import com.garvilix.player.search.SearchResultsActivity
import com.garvilix.player.search.SuggestionCursorFactory
import com.garvilix.player.search.SuggestionsAdapter
import com.garvilix.player.utils.ErrorHandler
import com.garvilix.player.utils.bindView
import io.reactivex.subjects.PublishSubject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

class MainActivity : BaseCastActivity() {

    /**
     * Code of the locale the pager was last built for; applyLocale compares against it so a
     * repeated emission of the same locale leaves the current pager and page alone.
     */
    private var localeCode : String = ""

    /**
     * When the locale code changes, this installs a new adapter of pages and picks the starting
     * tab from the "startPage" extra. An extra that is empty or unknown to the adapter falls back
     * to position 0.
     */
    fun applyLocale(locale: ContentLocale) {
        if(locale.code != localeCode) {
            localeCode = locale.code
            val pagerAdapter = SectionsPagerAdapter(this, supportFragmentManager)
            // Today always comes first, so a locale with sections [a, b] yields pages [today, a,
            // b] and position 0 is today.
            pagerAdapter.pages = listOf(Sections.today) + locale.sections
            viewPager.adapter = pagerAdapter
            var page = intent.getStringExtra("startPage") ?: ""
            var position = 0
            if(page.isNotEmpty()) {
                position = pagerAdapter.positionOf(page)
                if(position == PagerAdapter.POSITION_NONE) {
                    position = 0
                }
            }
            // Only the first tab is reported by calling the listener directly; other positions are
            // set on the pager, whose page-change listener does the reporting.
            if(position == 0) {
                pageChangeListener.onPageSelected(viewPager.currentItem)
            } else {
                viewPager.currentItem = position
            }
        }
    }

    fun updateSignInItem() {
        // The sign-in item shows only while no account is signed in.
        toolbar.menu.findItem(R.id.sign_in).isVisible = !AccountManager.isSignedIn()
    }

    fun updateFavoritesItem() {
        // Keeps the favorites item's visibility in step with whether any favorites exist, bound to
        // the activity lifecycle through bindToLifecycle.
        FavoritesRepository.observeHasFavorites()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe {
                    toolbar.menu.findItem(R.id.favorites).isVisible = it
                }
    }

    companion object {
        val launcher get() = this

        private var TAG = "MainActivity"

        val tag: String
            get() = TAG

        /**
         * The startPage extra is read by applyLocale; the default empty value opens the first tab.
         * FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing MainActivity.
         */
        fun start(context: Context, startPage: String = "") {
            val intent = Intent(context, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("startPage", startPage)
            context.startActivity(intent)
        }
    }

    val toolbar: Toolbar by bindView(R.id.toolbar)
    val viewPager: ViewPager by bindView(R.id.view_pager)
    /**
     * Lazy and non-null asserted, so it must not be read before onCreate has inflated R.menu.main
     * into the toolbar.
     */
    val searchMenuItem: MenuItem by lazy { toolbar.menu.findItem(R.id.search)!! }
    /**
     * Depends on the menu resource giving the search item a SearchView action view; otherwise the
     * cast throws.
     */
    val searchView: SearchView by lazy { searchMenuItem.actionView as SearchView }
    val searchHelper:SearchHelper by lazy { SearchHelper(this) }
    /**
     * Receives raw query text from typing and from focus gains; only the pipeline built in
     * onResume consumes it.
     */
    private val querySubject = PublishSubject.create<String>()

    private val suggestionListener = object : SearchView.OnSuggestionListener {
        // Returning true marks the selection as handled, so highlighting a suggestion does not
        // trigger SearchView's default handling.
        override fun onSuggestionSelect(position: Int): Boolean {
            return true
        }
        override fun onSuggestionClick(position: Int): Boolean {
            // Reads the clicked row using the column names defined by SuggestionsAdapter.
            val cursor: Cursor = searchView.suggestionsAdapter.cursor
            cursor.moveToPosition(position)
            val id = cursor.getString(cursor.getColumnIndex(SuggestionsAdapter.idColumn()))
            val type = cursor.getString(cursor.getColumnIndex(SuggestionsAdapter.typeColumn()))
            val text = cursor.getString(cursor.getColumnIndex(SuggestionsAdapter.textColumn()))
            // Search terms and suggestions open results for their text, and author, course, series
            // and topic rows open details by id. Any other type is wrapped as a content item from
            // the id and opened fullscreen.
            when(type)   {
                ContentType.searchTerm -> {
                    SearchResultsActivity.start(this@MainActivity, text)
                }
                ContentType.searchSuggestion ->  {
                    SearchResultsActivity.start(this@MainActivity, text)
                }
                ContentType.author ->  {
                    AuthorDetailsActivity.start(this@MainActivity, id)
                }
                ContentType.course ->  {
                    CourseDetailsActivity.start(this@MainActivity, id)
                }
                ContentType.series ->  {
                    SeriesDetailsActivity.start(this@MainActivity, id)
                }
                ContentType.topic ->  {
                    TopicDetailsActivity.startWithId(this@MainActivity, id)
                }
                else -> {
                    val item = ContentItemFactory.create(listOf(id))
                    FullscreenActivity.start(this@MainActivity, item)
                }
            }
            // Returning true stops SearchView from also running its own suggestion-click action.
            return true
        }
    }


    private val queryTextListener = object : SearchView.OnQueryTextListener {
        override fun onQueryTextChange(newText: String): Boolean {
            // Every keystroke is pushed here; the 500 ms debounce in onResume decides which ones
            // reach the search.
            querySubject.onNext(newText)
            return true
        }
        override fun onQueryTextSubmit(query: String): Boolean {
            // Returning false leaves submit handling to SearchView itself, using the searchable
            // info set in onCreate.
            return false
        }
    }

    private var menuItemListener = object : Toolbar.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem) : Boolean {
            when(item.itemId) {
                R.id.sign_in -> {
                    // Opens on the sign-in tab (the second argument is the starting page).
                    AuthorizeActivity.start(this@MainActivity, AuthorizeActivity.getDefaultTab())
                    return true
                }
                R.id.settings -> {
                    SettingsActivity.start(this@MainActivity)
                    return true
                }
                R.id.favorites -> {
                    FavoritesActivity.start(this@MainActivity)
                    return true
                }
            }
            // Items not handled above, such as search and cast, fall through so their default
            // behaviour runs.
            return false
        }
    }

    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            val adapter = viewPager.adapter
            if (adapter is SectionsPagerAdapter) {
                // Guards against a position past the end of the current page list.
                if (position < adapter.count) {
                    val page = adapter.pages[position]
                    PageViewTracker.track(AnalyticsTracker.homeScreen, page)
                    LastPageStore.save(page)
                }
            } else {
                Log.e(tag, "Error getting PagerAdapter in onPageChangeListener")
            }
        }
    }

    override fun onBackPressed() {
        // Back first closes an expanded search view and only leaves the screen when search is
        // already collapsed.
        if(MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
            MenuItemCompat.collapseActionView(searchMenuItem)
        } else{
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The menu must be inflated before the cast button setup and before the lazy search
        // properties are first read below.
        toolbar.inflateMenu(R.menu.main)
        toolbar.setLogo(R.drawable.garvilix_script_black_24dp)
        toolbar.setOnMenuItemClickListener(menuItemListener)
        castMenuItem(CastButtonFactory.setUpMediaRouteButton(applicationContext, toolbar.menu, R.id.cast))

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // Ties the SearchView to this activity's searchable configuration, which its default
        // submit handling uses.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.setOnQueryTextListener(queryTextListener)
        searchView.setOnSuggestionListener(suggestionListener)
        searchView.setOnQueryTextFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Re-sends the current text when the field regains focus, so suggestions reappear
                // without new typing.
                if (hasFocus) {
                    querySubject.onNext(searchView.query.toString())
                }
            }
        })

        // The listener must be added before tabs and adapters are attached so page selections are
        // reported.
        viewPager.addOnPageChangeListener(pageChangeListener)
        (findViewById(R.id.tabs) as TabLayout).setupWithViewPager(viewPager)

        // The notice starts hidden, and its close button hides it again.
        val termsNotice = findViewById(R.id.terms_changed_notice) as View
        termsNotice.visibility = View.GONE
        val termsText = findViewById(R.id.terms_changed_text) as TextView
        // LinkMovementMethod makes links in the notice text clickable.
        termsText.movementMethod = LinkMovementMethod.getInstance()
        (findViewById(R.id.terms_changed_close) as View).setOnClickListener { termsNotice.visibility = View.GONE }
    }

    override fun onResume() {
        super.onResume()
        // A new SessionManager is created and refreshed on each resume.
        val sessionManager = SessionManager(this)
        sessionManager.refresh()
        // Each resume installs a fresh adapter whose cursor the suggestion pipeline below
        // replaces.
        searchView.suggestionsAdapter = SuggestionsAdapter(this)
        updateSignInItem()
        updateFavoritesItem()
        // Returning to the screen always shows the search item collapsed.
        MenuItemCompat.collapseActionView(searchMenuItem)

        // Locale errors go to ErrorHandler, and repeated emissions of the same locale are ignored
        // inside applyLocale.
        Preferences.contentLocale()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe (
                        { locale -> applyLocale(locale) },
                        { error -> ErrorHandler.handle(this@MainActivity, error)}
                )

        // Look up suggestions for the typed queries and show them in the search view
        val requestsObservable = querySubject
                .debounce(500L, TimeUnit.MILLISECONDS)
                .flatMap({ query -> searchHelper.search(query)})
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())

        // After the debounce, typing "ab" then "abc" within 500 ms searches only "abc". Each
        // result becomes a new cursor via changeCursor, but only when the adapter is a
        // SuggestionsAdapter.
        requestsObservable.subscribeBy(
                onNext = { it ->
                    val adapter = searchView.suggestionsAdapter
                    if(adapter is SuggestionsAdapter) {
                        adapter.changeCursor(SuggestionCursorFactory.create(this, it))
                    }
                }
        )
    }
}
