/*
 * Checks how MainActivity and its WebView client react to the back key, links, page loads, the
 * JavaScript bridge and the social and email calls. Results are read from Robolectric shadows: the
 * last loaded URL, the WebView's go-back count and the queue of Intents the activity started. Each
 * test starts its own activity through Started.fromLauncher. The viewed helper pops the next
 * started Intent and asserts it is ACTION_VIEW, so every check must use up exactly one Intent, in
 * order.
 */
package com.elvarel.ricette;

import static com.elvarel.ricette.Started.HOME;
import static com.elvarel.ricette.Started.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.function.BiFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The back key, links inside the page, creaDiv, the bridge, the social calls. */
@RunWith(RobolectricTestRunner.class)
public class PageTest {
    private static final String FACEBOOK_PAGE = "https://www.facebook.com/sample_kitchen";

    @Test
    public void backKeyGoesBackInHistoryElseFinishes() {
        MainActivity activity = Started.fromLauncher().get();
        WebView webView = Started.webView(activity);
        // With canGoBack set, the first press is expected to go back once and keep the activity
        // open.
        shadowOf(webView).setCanGoBack(true);
        pressBack(activity);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // With no history left, the same key is expected to finish the activity.
        shadowOf(webView).setCanGoBack(false);
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    private static void pressBack(MainActivity activity) {
        // Sends both DOWN and UP, because a back handler may act on either event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void linksOpenOutsideOrStayInWebViewInBothForms() {
        // The same checks run through both shouldOverrideUrlLoading overloads with a null WebView,
        // so both must give the same answers without touching the view.
        linksOpenOutsideOrStayInWebView((client, url) -> client.shouldOverrideUrlLoading(null, url));
        linksOpenOutsideOrStayInWebView((client, url) ->
                client.shouldOverrideUrlLoading(null, Started.request(url)));
    }

    private static void linksOpenOutsideOrStayInWebView(BiFunction<WebViewClient, String, Boolean> link) {
        MainActivity activity = Started.fromLauncher().get();
        WebViewClient client = Started.client(activity);
        ShadowActivity started = shadowOf(activity);

        // The second URL carries the site's host only in its path and query and still opens
        // outside. The third is on the site but is a share link that is also expected to leave the
        // app.
        for (String url : new String[] {"https://www.altrosito.example/ricetta",
                "https://www.altrosito.example/www.recipes.example?r=www.recipes.example",
                "https://www.recipes.example/ricette/condividi.php?via=whatsapp"}) {
            // True means the WebView does not load the link; viewed then pops the Intent started
            // for it.
            assertTrue(link.apply(client, url));
            assertEquals(url, viewed(started));
        }
        // With the social app not installed, the page opens as a plain view Intent on its web URL.
        assertTrue(link.apply(client, FACEBOOK_PAGE));
        assertEquals(FACEBOOK_PAGE, viewed(started));

        // Installing a package under this name switches the result to the app's own scheme URI. It
        // is removed afterwards because both runs of this helper share one package manager within
        // the test.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        assertTrue(link.apply(client, FACEBOOK_PAGE));
        assertEquals("fb://page/PAGE_ID", viewed(started));
        shadowOf(activity.getPackageManager()).removePackage("com.facebook.katana");

        // A recipe page on the site returns false and stays in the WebView, and no Intent is
        // started.
        assertFalse(link.apply(client, "https://www.recipes.example/ricette/ricetta.php?id=42"));
        assertNull(started.getNextStartedActivity());

        // no app for the link's scheme: the page stays and the app goes on
        shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities(true) makes startActivity throw when no activity matches. The true
        // result and the empty queue show the failure is caught and nothing is recorded.
        assertTrue(link.apply(client, "tg://resolve?domain=sample_kitchen"));
        assertNull(started.getNextStartedActivity());
        // Turned off again so the second run starts from the default state.
        shadowOf(activity.getApplication()).checkActivities(false);
    }

    @Test
    public void creaDivRunsOnFirstPageOnly() {
        MainActivity activity = Started.fromLauncher().get();
        WebView webView = Started.webView(activity);
        WebViewClient client = Started.client(activity);

        // The first finished page is expected to make the client load the creaDiv JavaScript URL
        // with argument 0.
        client.onPageFinished(webView, HOME);
        assertEquals("javascript:creaDiv(0)", loaded(activity));

        String next = "https://www.recipes.example/ricette/ricetta.php?id=42";
        // Loading another URL first makes it the last one loaded, so a second creaDiv call would
        // replace it; equality shows none happened.
        webView.loadUrl(next);
        client.onPageFinished(webView, next);
        assertEquals(next, loaded(activity));
    }

    @Test
    public void bridgeSavesTextInClipboard() {
        MainActivity activity = Started.fromLauncher().get();
        // Fetches the bridge by the name "Android" it was registered under, which is the same
        // object page scripts call.
        WebAppInterface android = (WebAppInterface) shadowOf(Started.webView(activity)).getJavascriptInterface("Android");
        android.saveInClipboard("https://www.recipes.example/ricette/ricetta.php?id=42");

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.recipes.example/ricette/ricetta.php?id=42",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void socialAndEmailCallsStartTheirViews() {
        MainActivity activity = Started.fromLauncher().get();
        ShadowActivity started = shadowOf(activity);

        // Passes a null View, so the handler must not use its view. The Intent carries both a URL
        // and a target package.
        activity.openInstagramIntent(null);
        Intent instagram = started.getNextStartedActivity();
        assertEquals("http://instagram.com/_u/sample_kitchen", instagram.getDataString());
        assertEquals("com.instagram.android", instagram.getPackage());

        // The last path segment of the profile URL becomes the screen_name in the app's scheme
        // URI.
        activity.openTwitterIntent("https://twitter.com/sample_kitchen");
        assertEquals("twitter://user?screen_name=sample_kitchen", viewed(started));

        // No such app is installed here, so the page URL is passed on unchanged.
        activity.openFacebookIntent(FACEBOOK_PAGE);
        assertEquals(FACEBOOK_PAGE, viewed(started));

        activity.onClickEmail(null);
        assertEquals("mailto:info@recipes.example", viewed(started));
    }

    private static String viewed(ShadowActivity started) {
        // getNextStartedActivity removes the Intent from the queue, so each call sees the next
        // one; an empty queue fails on the null.
        Intent intent = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
