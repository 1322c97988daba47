/*
 * Drives MainActivity's WebView client with an ingredient search URL, then runs the main looper
 * one second ahead so the delayed ad step can run. Whether an ad was counted is read from the
 * "lastImpression" key in the "label" preferences. One test backdates that key to check the skip
 * path. The other pauses the activity before the second has passed.
 */
package com.elvarel.ricette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** An ingredient search shows the ad one second later, at most once every 5 minutes. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    private static final String SEARCH = "https://www.recipes.example/ricette/android_saved.php?ingredients=uova";

    @Test
    public void searchSavesImpressionAndSkipsAdWithinFiveMinutes() {
        MainActivity activity = Started.fromLauncher().get();
        SharedPreferences label = activity.getSharedPreferences("label", Context.MODE_PRIVATE);

        search(activity);
        assertTrue(label.contains("lastImpression"));

        // 2 * 60 * 1000 = 120000 ms, inside the five-minute window, so the next search is expected
        // to leave this value as it is.
        String twoMinutesAgo = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss")
                .format(new Date(System.currentTimeMillis() - 2 * 60 * 1000));
        // commit() writes synchronously, so the backdated value is in place before the search
        // runs.
        label.edit().putString("lastImpression", twoMinutesAgo).commit();
        search(activity);
        // The value is still the backdated string, which shows that no new impression was saved.
        assertEquals(twoMinutesAgo, label.getString("lastImpression", null));
        // The log line that starts "non mostro la pubblicita" is the second sign that the ad was
        // skipped.
        assertTrue(ShadowLog.getLogsForTag("Svuotafrigo").stream()
                .anyMatch(log -> log.msg.startsWith("non mostro la pubblicita")));
    }

    @Test
    public void pauseCancelsPendingAd() {
        // Keeps the controller and not only the activity, so the test can drive the pause.
        ActivityController<MainActivity> controller = Started.fromLauncher();
        MainActivity activity = controller.get();
        Started.client(activity).shouldOverrideUrlLoading(Started.webView(activity), SEARCH);
        // Pauses before the one-second idle, while the ad callback is still queued; the missing
        // key after idling shows it never ran.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(activity.getSharedPreferences("label", Context.MODE_PRIVATE).contains("lastImpression"));
    }

    private static void search(MainActivity activity) {
        // False means the search stays in the WebView. idleFor then advances Robolectric's main
        // looper and runs any delayed task that is due.
        assertFalse(Started.client(activity).shouldOverrideUrlLoading(Started.webView(activity), SEARCH));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
