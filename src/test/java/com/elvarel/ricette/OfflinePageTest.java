/*
 * Fires WebViewClient error callbacks at MainActivity's client and checks what the WebView loads
 * next or what gets logged. afterLoadError builds a fresh activity for each network state and sets
 * the shadow ConnectivityManager's active network. It then reports a host-lookup failure for the
 * home page and returns the last loaded URL. The same test also checks that the bundled offline
 * asset exists.
 */
package com.elvarel.ricette;

import static com.elvarel.ricette.Started.HOME;
import static com.elvarel.ricette.Started.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebResourceError;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A load error shows the offline page only when there is no connection; HTTP errors are logged. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePageTest {
    private static final String OFFLINE_PAGE = "file:///android_asset/no_connection.html";

    @Test
    public void loadErrorShowsOfflinePageOnlyWithoutConnection() throws Exception {
        // A null network means there is no active network at all, and the offline page is
        // expected.
        assertEquals(OFFLINE_PAGE, afterLoadError(null));
        // A network that exists but is DISCONNECTED also counts as no connection.
        assertEquals(OFFLINE_PAGE, afterLoadError(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED)));
        // With a connected network the last URL stays HOME, so the error made the client load
        // nothing new.
        assertEquals(HOME, afterLoadError(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED)));

        MainActivity activity = Started.fromLauncher().get();
        // Opens the bundled asset and looks for the word "connessione", so the offline page is
        // present and not empty.
        try (InputStream page = activity.getAssets().open("no_connection.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("connessione"));
        }
    }

    @Test
    public void httpErrorIsLogged() {
        MainActivity activity = Started.fromLauncher().get();
        // A 404 with empty headers and a null body stream; only the status and the URL feed the
        // log line checked below.
        Started.client(activity).onReceivedHttpError(Started.webView(activity), Started.request(HOME),
                new WebResourceResponse("text/html", "utf-8", 404, "Not Found", Collections.emptyMap(), null));

        // The message is matched exactly: the code and then the URL, with no spaces around the
        // colons.
        assertTrue(ShadowLog.getLogsForTag("Svuotafrigo").stream()
                .anyMatch(log -> log.msg.equals("Errore webview:404 url:" + HOME)));
    }

    /**
     * Each call starts its own activity, so the connectivity state from one case does not carry
     * into the next.
     */
    private static String afterLoadError(NetworkInfo network) {
        MainActivity activity = Started.fromLauncher().get();
        ConnectivityManager connectivity =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before the error fires, because the client is expected to read connectivity while
        // handling it.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        WebView webView = Started.webView(activity);
        // ERROR_HOST_LOOKUP is the WebViewClient code for a host name that could not be resolved.
        Started.client(activity).onReceivedError(webView, Started.request(HOME), new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_INTERNET_DISCONNECTED"; }
        });
        // Returns the last loaded URL, which stays HOME when the client loads nothing after the
        // error.
        return loaded(activity);
    }
}
