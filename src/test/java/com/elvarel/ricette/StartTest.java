/*
 * Builds MainActivity from several start Intents through Started.with and compares the WebView's
 * last loaded URL with what each entry should open. The entries are the launcher, the "url" extra
 * a notification carries, and site URLs opened as app links. It also checks setup results on the
 * window and the WebView. Finally, it checks that the manifest routes a browsable site link to
 * MainActivity.
 */
package com.elvarel.ricette;

import static com.elvarel.ricette.Started.HOME;
import static com.elvarel.ricette.Started.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The launcher, a notification's saved link and the site's app links. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String SITE = "https://www.recipes.example/ricette/";

    @Test
    public void launcherShowsHomePageWithStatusBarColourAndBridge() {
        MainActivity activity = Started.fromLauncher().get();
        WebView webView = Started.webView(activity);

        assertEquals(HOME, loaded(activity));
        // The status bar colour must equal the colorPrimaryDark resource.
        assertEquals(activity.getResources().getColor(R.color.colorPrimaryDark),
                activity.getWindow().getStatusBarColor());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getJavascriptInterface("Android") instanceof WebAppInterface);
        // A log line containing "Mostro banner" shows the banner step ran during start.
        assertTrue(ShadowLog.getLogsForTag("Svuotafrigo").stream()
                .anyMatch(log -> log.msg.contains("Mostro banner")));
    }

    @Test
    public void savedLinkLoadsSiteLinksAndRecipeIdsOnly() {
        // A full site URL marked internalLink is expected to load unchanged, with its extra query
        // parameters kept.
        String internal = SITE + "ricetta.php?id=7&from=internalLink";
        assertEquals(internal, savedLink(internal));
        // Another host falls back to HOME even when it carries the marker.
        assertEquals(HOME, savedLink("https://www.altrosito.example/?internalLink"));
        // A URL with user info before the site host also falls back to HOME.
        assertEquals(HOME, savedLink("https://user@www.recipes.example/ricette/?internalLink"));
        // A bare number is taken as a recipe id: "42" becomes the bridge.php URL with
        // origin=android_saved&id=42.
        assertEquals(SITE + "bridge.php?origin=android_saved&id=42", savedLink("42"));
    }

    @Test
    public void appLinksOpenRecipeIngredientsAndName() {
        // A recipe page opened as an app link is routed through bridge.php with the same id.
        assertEquals(SITE + "bridge.php?origin=android_saved&id=42", appLink("ricetta.php?id=42"));
        assertEquals(SITE + "android_saved.php?ingredients=uova,latte",
                appLink("android_saved.php?ingredients=uova,latte"));
        // A search by name is rewritten from cerca.php to android_saved.php, keeping the name
        // parameter.
        assertEquals(SITE + "android_saved.php?name=torta", appLink("cerca.php?name=torta"));

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "ricetta.php?id=42"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity matches against the manifest's intent filters, so this checks the
        // app-link filter, including the BROWSABLE category.
        ResolveInfo resolved = Started.fromLauncher().get().getPackageManager().resolveActivity(view, 0);
        assertEquals(MainActivity.class.getName(), resolved.activityInfo.name);
    }

    private static String savedLink(String value) {
        // ACTION_MAIN without the LAUNCHER category and with only the extra set, as a notification
        // would deliver it.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("url", value);
        return loaded(Started.with(intent).get());
    }

    private static String appLink(String page) {
        return loaded(Started.with(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + page))).get());
    }
}
