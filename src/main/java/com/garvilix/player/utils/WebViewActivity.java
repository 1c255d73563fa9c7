/*
 * Shows web content in a WebView. Its client hides the progress bar once a page finishes and
 * returns true for two exact URLs, so the WebView drops them instead of navigating to them.
 * onCreate sets the layout, attaches that client and hides the progress bar.
 */
package com.garvilix.player.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garvilix.player.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

public final class WebViewActivity extends BaseActivity {

    public static final WebViewActivity.Companion Companion = new WebViewActivity.Companion(null);

    private final ReadOnlyProperty webViewProperty = ViewFinder.bindView(this, R.id.web_view);

    private final ReadOnlyProperty progressBarProperty = ViewFinder.bindView(this, R.id.progress_bar);

    /**
     * One client is created per activity and attached in onCreate before any page can load, so its
     * callbacks cover every page this WebView shows.
     */
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            ViewVisibility.gone(getProgressBar());
        }

        // Nielsen SDK callback URLs are swallowed instead of being loaded
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            Intrinsics.checkParameterIsNotNull(request, "request");
            String requestString = request.getUrl().toString();
            // Exact, case-sensitive match: true tells the WebView the app has handled the URL, so
            // it is not loaded; any other URL, such as an https link, gives false and loads as
            // usual.
            return requestString.equals("nielsenappsdk://0") || requestString.equals("nielsenappsdk://1");
        }

        // The platform calls this string overload on releases before N; it applies the same
        // two-URL rule so the behaviour does not depend on the device's version.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            Intrinsics.checkParameterIsNotNull(url, "url");
            return url.equals("nielsenappsdk://0") || url.equals("nielsenappsdk://1");
        }
    };

    public final WebView getWebView() {
        return (WebView)webViewProperty.getValue(this, delegatedProperties[0]);
    }

    public final ProgressBar getProgressBar() {
        return (ProgressBar)progressBarProperty.getValue(this, delegatedProperties[1]);
    }

    public final void hideProgressBar() {
        ViewVisibility.hide(getProgressBar());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // getWebView is first called only after the layout has been set on the line above.
        getWebView().setWebViewClient(webViewClient);
        this.hideProgressBar();
    }

    /**
     * Entry order is webView then progressBar, matching the indices 0 and 1 read by the two
     * getters.
     */
    static final KProperty[] delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(WebViewActivity.class), "webView", "getWebView()Landroid/webkit/WebView;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(WebViewActivity.class), "progressBar", "getProgressBar()Landroid/widget/ProgressBar;"))};

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
