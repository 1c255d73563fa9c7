/*
 * Builds a share chooser lazily on subscribe, so an exception thrown while building reaches the
 * subscriber's error path. For example, title "Intro" and id 42 give the text "Intro
 * <host>/videos/42".
 */
package com.garvilix.player.video

import android.content.Context
import android.content.Intent
import com.garvilix.player.R
import com.garvilix.player.content.ContentKeys
import com.garvilix.player.http.TmConfig
import com.garvilix.player.model.DetailItem
import io.reactivex.Observable

object ShareIntentBuilder {
    /** A chooser for sending the item's title and its web page link as text. */
    fun build(context: Context, item: DetailItem): Observable<Intent> = Observable.fromCallable {
        val text = item[ContentKeys.title] + " " + TmConfig.INSTANCE.tmHostForNewsletterUrl + "/videos/" + item.id()
        Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text),
            context.getString(R.string.player_share))
    }
}
