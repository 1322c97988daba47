/*
 * Shared helpers for the tests: they build MainActivity through Robolectric's ActivityController
 * with a given Intent and run it to the resumed state. They then reach into the WebView's shadow
 * for the view, its client and its last loaded URL. request fakes the WebResourceRequest a WebView
 * passes to its client callbacks.
 */
package com.elvarel.ricette;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity as Android does and hands the tests what the WebView would. */
final class Started {
    /**
     * The URL tests expect the WebView to hold after a plain launcher start.
     */
    static final String HOME = "https://www.recipes.example/ricette/android_saved.php?popup=true";

    private Started() {}

    static ActivityController<MainActivity> fromLauncher() {
        return with(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static ActivityController<MainActivity> with(Intent intent) {
        // setup() runs create, start, resume and makes the activity visible, so it has already
        // loaded its first URL when returned.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.activity_main_webview);
    }

    static WebViewClient client(Activity activity) {
        // The client as it was set on the WebView, so tests call its callbacks directly instead of
        // doing a real load.
        return shadowOf(webView(activity)).getWebViewClient();
    }

    static String loaded(Activity activity) {
        // Only the most recent URL is kept; earlier loads cannot be seen through this helper.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** A main-frame request for url, as the WebView hands it to its client. */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            // Marked as main frame with a user gesture and not a redirect, like a link tapped in
            // the page.
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
