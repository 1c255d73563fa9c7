/*
 * Maps a deep link's host and last path segment to a stack of screens: home first, then the
 * target, so Back returns to home. Work runs on subscribe. A Branch link is first rewritten as a
 * link of this scheme and then resolved the same way.
 */
package com.garvilix.player.launch

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.TaskStackBuilder
import com.garvilix.player.details.AuthorDetailsActivity
import com.garvilix.player.details.CourseDetailsActivity
import com.garvilix.player.details.SeriesDetailsActivity
import com.garvilix.player.details.TopicDetailsActivity
import com.garvilix.player.main.MainActivity
import com.garvilix.player.search.SearchResultsActivity
import io.branch.referral.BranchError
import io.reactivex.Observable
import org.json.JSONObject

/**
 * Turns a deep link into the screens to open: garvilix://course/<slug>, series/<slug>, author/<id>,
 * topic/<id>, search/<query> (each above home) and home/<section>. Any other link, or none, gives
 * an empty builder.
 */
object DeepLinkResolver {
    const val scheme = "garvilix"

    @JvmStatic
    fun resolve(context: Context, uri: Uri?): Observable<TaskStackBuilder> = Observable.fromCallable {
        val builder = TaskStackBuilder.create(context)
        val value = uri?.lastPathSegment
        if (uri?.scheme == scheme && value != null) {
            val home = Intent(context, MainActivity::class.java)
            val screen = when (uri.host) {
                "course" -> Intent(context, CourseDetailsActivity::class.java).putExtra(CourseDetailsActivity.ExtraKeys.slugKey, value)
                "series" -> Intent(context, SeriesDetailsActivity::class.java).putExtra(SeriesDetailsActivity.ExtraKeys.slugKey, value)
                "author" -> Intent(context, AuthorDetailsActivity::class.java).putExtra(AuthorDetailsActivity.IntentExtras.authorId, value)
                "topic" -> Intent(context, TopicDetailsActivity::class.java).putExtra(TopicDetailsActivity.topicIdExtraKey, value)
                "search" -> Intent(context, SearchResultsActivity::class.java).setAction(Intent.ACTION_SEARCH).putExtra("query", value)
                "home" -> home.putExtra("startPage", value)
                else -> null
            }
            // A "home" link returns the home intent itself with a startPage extra, so the identity
            // check keeps it from being added twice.
            screen?.let {
                builder.addNextIntent(home)
                if (it !== home) builder.addNextIntent(it)
            }
        }
        builder
    }

    /** A Branch link: its "$deeplink_path" (e.g. "course/basics") read as a link of ours. */
    @JvmStatic
    fun resolve(context: Context, referringParams: JSONObject, error: BranchError?): Observable<TaskStackBuilder> {
        // On a Branch error, or when the key is absent (optString gives ""), the path stays empty
        // and resolves to an empty builder.
        val path = if (error == null) referringParams.optString("\$deeplink_path") else ""
        return resolve(context, if (path.isEmpty()) null else Uri.parse("$scheme://$path"))
    }
}
