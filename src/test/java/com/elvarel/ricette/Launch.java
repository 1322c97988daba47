package com.elvarel.ricette;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does Android's part and no more. It starts MainActivity with the Intent that Android
 * would hand it (from the launcher by default, -Dlink=URL as an app link, -Durl=VALUE as the extra
 * "url" of a notification), puts the app's log on stdout and prints the URL the WebView loaded.
 * Not named *Test, so that `mvn test` leaves it out: `mvn -q test -Dtest=Launch -Dlink=...`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        String link = System.getProperty("link");
        String url = System.getProperty("url");
        Intent intent = link != null
                ? new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (url != null) {
            intent.putExtra("url", url);
        }
        System.out.println("Loaded URL: " + Started.loaded(Started.with(intent).get()));
    }
}
