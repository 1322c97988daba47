/*
 * Shows the recipe site in a WebView and picks the first page from the launch intent: a "url"
 * extra, an app link carrying id, ingredients or name, or the default saved-recipes page.
 * MyWebViewClient keeps pages of the app host inside the WebView and sends other links and social
 * sites to external apps. When a load fails with no network, it shows a bundled offline page.
 * Ingredient searches post runnableAd on handlerAd, and showAd allows an impression at most once
 * every five minutes, using a timestamp kept in shared preferences.
 */
package com.elvarel.ricette;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends Activity {

    /**
     * Held so the inner MyWebViewClient can reach the activity for system services and for
     * starting intents.
     */
    final Context context = this;
    private WebView mWebView;
    /**
     * Created in onCreate or lazily in shouldOverrideUrlLoading, posted on ingredient searches and
     * removed in onPause, so these steps share this field with handlerAd.
     */
    private Runnable runnableAd = null;
    /**
     * Null until onCreate takes the no-extra, no-app-link path, or until the first ingredient
     * search creates it. A null value means the next search only creates the handler and posts
     * nothing.
     */
    private Handler handlerAd = null;

    /**
     * The Back key steps back through WebView history first, so the activity only closes once
     * there is no earlier page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
   /*
    * Check if the key event was the Back button and if there's history
    */
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {

            mWebView.goBack();
            return true;
        }
   /*
    * If it wasn't the Back key or there's no web page history, bubble
    * up to the default
    * system behavior (probably exit the activity)
    */
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        Log.i("Svuotafrigo","Cancello runnableAd");
        if (handlerAd!=null) {
            // Drops any pending delayed showAd, so no impression is recorded while the activity is
            // paused.
            handlerAd.removeCallbacks(runnableAd);
        }

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = this.getWindow();
        // The status bar color set on the next line takes effect only with this flag on the
        // window.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        setContentView(R.layout.activity_main);
        Log.i("Svuotafrigo","On create");
        Bundle extras = getIntent().getExtras();
        Object urlSaved=null;

        // Only an extra named "url" is taken. If several keys are present, the loop still ends
        // with that one value.
        if (extras != null) {
            for (String key : this.getIntent().getExtras().keySet()) {
                if (key.equals("url")) {
                    urlSaved = this.getIntent().getExtras().get(key);
                }
            }

        }

        mWebView=findViewById(R.id.activity_main_webview);
        //UI improving tip
        mWebView.getSettings().setTextZoom(100);

        // Passing true also clears cached files on disk, so every launch fetches pages fresh from
        // the site.
        mWebView.clearCache(true);

        WebSettings webSetting=mWebView.getSettings();
        webSetting.setBlockNetworkLoads(false);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAllowContentAccess(true);

        webSetting.setDatabaseEnabled(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);

        // Exposes WebAppInterface to page JavaScript as the global object "Android". It is added
        // before any loadUrl so the first page can already call it.
        mWebView.addJavascriptInterface(new WebAppInterface(this),"Android");
        Intent intent = getIntent();
        // Set when the activity is opened from a link. It is checked below only when no "url"
        // extra came in.
        Uri data = intent.getData();

        // Each new client starts with firstTime set, so creaDiv(0) runs once after the first page
        // finishes.
        mWebView.setWebViewClient(new MyWebViewClient());
        // An extra containing "internalLink" is loaded directly when it passes isAppUrl, and falls
        // back to the saved page otherwise. Any other extra is treated as a recipe id and sent
        // through bridge.php.
        if (urlSaved != null) {
            if (urlSaved.toString().contains("internalLink")) {
                if (isAppUrl(urlSaved.toString())) {
                    mWebView.loadUrl(urlSaved.toString());
                } else {
                    mWebView.loadUrl("https://www.recipes.example/ricette/android_saved.php?popup=true");
                }
            } else{
                mWebView.loadUrl("https://www.recipes.example/ricette/bridge.php?origin=android_saved&id=" + urlSaved.toString());
            }
        } else {
            mWebView.loadUrl("https://www.recipes.example/ricette/android_saved.php?popup=true");
            if (data != null && (data.getEncodedSchemeSpecificPart().contains("ricette/ricetta.php") ||
                    data.getEncodedSchemeSpecificPart().contains("ingredients=") ||
                    data.getEncodedSchemeSpecificPart().contains("name="))) {
                handleIntent(intent);
                // Returns before the ad handler is built, so on this path handlerAd stays null
                // until the first ingredient search creates it.
                return;
            } else {
                //Gestisco la pubblicità
                HandlerThread handlerThread = new HandlerThread("background-thread");
                handlerThread.start();
                runnableAd = new Runnable() {
                    @Override
                    public void run() {
                        // chiamo il metodo che fa partire la pubblicita
                        Log.i("Svuotafrigo","Pubblicita -> Lancio showAd");
                        showAd();
                    }
                };
                Handler backgroundHandler = new Handler(handlerThread.getLooper());
                handlerThread.quitSafely();
                // A Handler built with no arguments binds to the current thread's looper, here the
                // main thread, so showAd and its preference writes run on the UI thread.
                this.handlerAd = new Handler();

            }
        }
        showBanner();


    }

    private boolean isAppUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && uri.getUserInfo() == null
                && "www.recipes.example".equalsIgnoreCase(uri.getHost());
    }

    private void showBanner() {
        Log.i("Svuotafrigo","Pubblicità -> Setto ad unit banner");
        Log.i("Svuotafrigo","Pubblicità -> Mostro banner");

    }

    /**
     * Records a new impression time only when notShownBefore allows it, which resets the
     * five-minute window.
     */
    private void showAd() {
       boolean notShownBefore = notShownBefore();
       Log.i("Svuotafrigo","Pubblicita -> Esito is notShownBefore:" + notShownBefore);
       if (notShownBefore) {
           saveLastImpression();
       }

    }


    /**
     * Only ACTION_VIEW links are handled. Query parameters are tried in the order id, ingredients,
     * name, and the first one present wins. With none of them present, nothing new is loaded and
     * the default page from onCreate stays.
     */
    private void handleIntent(Intent intent) {
        Log.i("Svuotafrigo","Link catturato");
        String action = intent.getAction();
        Uri intentData = intent.getData();

        if (Intent.ACTION_VIEW.equals(action)) {

            if (intentData != null) {
                Log.i("Svuotafrigo","App link corrisponde");
                String param=intentData.getQueryParameter("id");
                if (param!=null) {
                    Log.i("Svuotafrigo","Parametro id trovato");
                    loadUrlActivity(param,"recipeid %s","https://www.recipes.example/ricette/bridge.php?origin=android_saved&id=");

                }else{
                    Log.i("Svuotafrigo","Parametro ingredients trovato");
                    param = intentData.getQueryParameter("ingredients");
                    if (param!=null) {
                        loadUrlActivity(param, "ingredients %s","https://www.recipes.example/ricette/android_saved.php?ingredients=");
                    }
                    else{
                        param = intentData.getQueryParameter("name");
                        if (param!=null) {
                            loadUrlActivity(param, "name %s","https://www.recipes.example/ricette/android_saved.php?name=");
                        }


                    }
                }
           }
        }
        showBanner();
    }

    /**
     * Applies the same WebView settings as onCreate and installs a fresh client, so creaDiv(0)
     * runs again after this page finishes.
     */
    private void loadUrlActivity(String param, String logFormat, String websiteUrl) {
        mWebView=findViewById(R.id.activity_main_webview);
        WebSettings webSetting=mWebView.getSettings();
        webSetting.setBlockNetworkLoads(false);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);

        mWebView.setWebViewClient(new MyWebViewClient());
        Log.i("Svuotafrigo",String.format(logFormat, param));
        // Uri.encode leaves commas unescaped so a comma-separated list survives. For example,
        // "pasta,uova rosse" becomes "pasta,uova%20rosse" after the base URL.
        mWebView.loadUrl(websiteUrl+Uri.encode(param, ","));

    }



    /**
     * Whole minutes since the last impression decide the result, with fewer than 5 meaning no ad.
     * Example: an impression 3 minutes 59 seconds ago gives diff 239000 ms, and 239000/1000/60 =
     * 3, so it returns false. If the stored date could not be parsed, minutes keeps its starting
     * value of 1000 and it returns true.
     */
    private boolean notShownBefore() {
        Date now = new Date();
        Date lastImpression=getLastImpression();
        long minutes=1000; // minuti dall'ultima impression
        if (lastImpression!=null) {

            long diff = now.getTime() - lastImpression.getTime();

            minutes = diff / 1000 / 60;
        }


        if (minutes<5) {
            Log.i("Svuotafrigo","non mostro la pubblicita. Già mostrata " + minutes + " minuti fa");
            return false;
        } else {
            Log.i("Svuotafrigo","Mostro la pubblicita. Mostrata " + minutes + " minuti fa");
            return true;
        }
    }

    private Date getLastImpression(){
        // This pattern must match the one in saveLastImpression, or the stored string fails to
        // parse and getLastImpression returns null.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        SharedPreferences sp = getSharedPreferences("label",Context.MODE_PRIVATE);

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR,-1); //il default è un anno fa
        // When nothing has been stored yet, the default is the current time minus one year. On a
        // first run the gap is about 525600 minutes, so the ad is allowed.
        String lastImpressionString= sp.getString("lastImpression",formatter.format(calendar.getTime()));
        Date lastImpression=null;
        try {
            lastImpression=formatter.parse(lastImpressionString);

        } catch (ParseException e) {
            e.printStackTrace();

        }
        return lastImpression;
    }

    private void saveLastImpression(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
       Date now = new Date();
        SharedPreferences sp = getSharedPreferences("label",Context.MODE_PRIVATE);
        // commit writes synchronously, so the next notShownBefore check reads the new time.
        sp.edit().putString("lastImpression",formatter.format(now)).commit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    /**
     * Targets the Instagram app package. If no installed activity can handle it, it falls back to
     * opening the web profile.
     */
    public void openInstagramIntent(String url) {
        Uri uri = Uri.parse("http://instagram.com/_u/sample_kitchen");
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

        likeIng.setPackage("com.instagram.android");

        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/xxx")));
        }
    }

    public void openFacebookIntent(String url){
        final PackageManager pm = context.getPackageManager();
        //use the facebook app link if possible
        Uri uri = Uri.parse(url);
        try{
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if(applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (final PackageManager.NameNotFoundException ignored) {}
        //launch the chosen link, else the web url
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception ignored) {}
        }

    }

    public void openTwitterIntent(String url){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("twitter://user?screen_name=sample_kitchen")));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
        }
    }

    public void onClickEmail(View view) {
        // Opens a mailto URI with ACTION_VIEW so a mail app starts with the recipient filled in.
        Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("mailto:" + "info@recipes.example"));
        context.startActivity(i);

    }

    /**
     * Tracks whether the first page load has finished for this client instance. Each onCreate or
     * loadUrlActivity installs a new one.
     */
    public class MyWebViewClient extends WebViewClient {
        boolean firstTime;

        public MyWebViewClient() {
            firstTime = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (firstTime) {
                // Runs creaDiv(0) in the loaded page through a javascript: URL, only once per
                // client so later navigations do not repeat it.
                mWebView.loadUrl("javascript:creaDiv(0)");
                firstTime = false;
            }
        }


        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error){
            Log.i("Svuotafrigo","Errore connection");
            // The offline asset replaces the page only when the device has no connection. With a
            // network present, the error is just logged and the WebView's own error content stays.
            if (!DetectConnection.checkInternetConnection(context)) {
                view.loadUrl("file:///android_asset/no_connection.html");

            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            int statusCode = errorResponse.getStatusCode();
            // On Android M and later, the logged message also includes the failing request URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.i("Svuotafrigo","Errore webview:"+statusCode+ " url:" + request.getUrl().toString());

            } else {
                Log.i("Svuotafrigo","Errore webview:"+statusCode);
            }
        }


        /**
         * Returns true for any URL outside recipes.example, and for site URLs that contain one of
         * the listed image, style or script extensions. It returns false for other site pages.
         */
        private boolean isResourceUrl(String url) {
            if (!url.contains("recipes.example")) {
                return true;
            }else{
                if (url.contains(".png") || url.contains(".ico") || url.contains(".jpg") || url.contains(".gif") || url.contains(".jpeg") || url.contains(".png") || url.contains(".css") || url.contains(".js"))
                return true;
            }
            return false;
        }

       @Override
       public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

           String url = request.getUrl().toString();
           if (!isAppUrl(url) || url.contains("facebook") || url.contains("twitter") || url.contains("pinterest") || url.contains("t.me") || url.contains("tg:") ||  url.contains("telegram") || url.contains("google") || url.contains("whatsapp")) {
               // Loading external links in external browser
               if (url.contains("https://www.facebook.com/sample_kitchen")) {
                   // getPackageInfo throws when the Facebook app is not installed, which sends
                   // control to the web-page fallback.
                   try {
                       context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                       Intent fb = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/PAGE_ID"));
                       startActivity(fb);
                   } catch (Exception e) {
                       Intent webPage = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sample_kitchen"));
                       startActivity(webPage);
                   }
                }else{
                   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                   try {
                       startActivity(intent);
                   } catch (ActivityNotFoundException ignored) {}
               }
               return true;
           } else {
               // An ingredient search inside the site schedules showAd one second later on the
               // main-thread handler. Returning false then lets the WebView load the search page
               // itself.
               if (url.contains("ingredients=")) {
                   Log.i("Svuotafrigo","Pubblicita handlerAd is null:" + (handlerAd==null));
                   if (handlerAd!=null) {
                       handlerAd.postDelayed(runnableAd, 1000);
                   }
                   else{
                       //Gestisco la pubblicità
                       HandlerThread handlerThread = new HandlerThread("background-thread");
                       handlerThread.start();
                       runnableAd = new Runnable() {
                           @Override
                           public void run() {
                               // chiamo il metodo che fa partire la pubblicita
                               Log.i("Svuotafrigo","Lancio showAd");
                               showAd();
                           }
                       };
                       Handler backgroundHandler = new Handler(handlerThread.getLooper());
                       handlerThread.quitSafely();
                       // This branch only creates the handler and the runnable, so the delayed
                       // showAd is posted starting with the next ingredient search.
                       MainActivity.this.handlerAd = new Handler();

                   }
               }
               return false;
           }
       }

        /**
         * WebView calls this String overload on platform versions that lack the request-based one.
         * It applies the same routing, so both must be changed together.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!isAppUrl(url) || url.contains("facebook") || url.contains("twitter") || url.contains("google") || url.contains("t.me") || url.contains("tg:") ||  url.contains("telegram") || url.contains("pinterest") || url.contains("whatsapp")) {
                // Loading external links in external browser

                if (url.contains("https://www.facebook.com/sample_kitchen")) {
                    try {
                        context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                        Intent fb = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/PAGE_ID"));
                        startActivity(fb);
                    } catch (Exception e) {
                        Intent webPage = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sample_kitchen"));
                        startActivity(webPage);
                    }
                }else{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {}
                }
                return true;
            } else {
                // Let WebView load this URL (current web page)

                if (url.contains("ingredients=")) {
                    Log.i("Svuotafrigo","Pubblicita handlerAd:" + (handlerAd==null));
                    if (handlerAd!=null) {
                        handlerAd.postDelayed(runnableAd, 1000);
                    }
                    else{
                        //Gestisco la pubblicità
                        HandlerThread handlerThread = new HandlerThread("background-thread");
                        handlerThread.start();
                        runnableAd = new Runnable() {
                            @Override
                            public void run() {
                                // chiamo il metodo che fa partire la pubblicita
                                Log.i("Svuotafrigo","Lancio showAd");
                                showAd();
                            }
                        };
                        Handler backgroundHandler = new Handler(handlerThread.getLooper());
                        handlerThread.quitSafely();
                        MainActivity.this.handlerAd = new Handler();

                    }
                }
                // Returning false lets the WebView load this URL itself instead of handing it to
                // another app.
                return false;
            }
        }
    }



}
