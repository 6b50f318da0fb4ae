package com.brivirel.myclockfree.helpmore;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the help pages in the WebView and hands every other link (tel:, mailto:, market:, ...)
 * to the app of the system that opens it.
 */
public class HelpWebViewClient extends WebViewClient {

    private final Activity activity;

    public HelpWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
            return false;
        }
        Intent intent = new Intent(url.startsWith("mailto:") ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // no app on the device opens this kind of link
        }
        return true;
    }
}
