/*
 * Shows a url in a WebView that fills the activity, and exposes the most recently created instance
 * through a static getter.
 */
package com.ixdanix.spilsdk.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page at the "url" extra of its intent.
 */
public class WebViewActivity extends Activity {

    private static WebViewActivity activity;

    public static WebViewActivity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        // Clears the reference only if it still points to this instance, so destroying an older
        // activity after a newer one was created leaves the newer one reachable.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }
}
