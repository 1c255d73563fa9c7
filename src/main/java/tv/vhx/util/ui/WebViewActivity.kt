/*
 * Loads the URL from its intent extra into a WebView that fills the activity. launchFor builds
 * that intent, since the extra key is private; a missing extra loads an empty URL.
 */
package tv.vhx.util.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

/** Shows one web page (terms, privacy policy) full screen. */
class WebViewActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra(URL) ?: "") })
    }

    companion object {
        private const val URL = "WebViewActivity.url"

        fun launchFor(context: Context, url: String) = context.startActivity(Intent(context, WebViewActivity::class.java).putExtra(URL, url))
    }
}
