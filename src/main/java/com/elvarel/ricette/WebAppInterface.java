package com.elvarel.ricette;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class WebAppInterface {
    Context mContext;

    /** Instantiate the interface and set the context */
    WebAppInterface(Context c) {
        mContext = c;
    }

    /** Copy the given text from the web page to the clipboard */
    @JavascriptInterface
    public void saveInClipboard(String url) {

        Log.i("Svuotafrigo","Copio url:" + url);
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("clipboard", url);
        clipboard.setPrimaryClip(clip);

    }
}
