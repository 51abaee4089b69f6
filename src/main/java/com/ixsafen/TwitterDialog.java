/*
 * Shows a fullscreen dialog whose WebView loads one authorization URL, with a title view and the
 * WebView stacked in a FrameLayout. The inner WebViewClient watches each navigation. A callback
 * URL, or any URL carrying oauth_token=, closes the dialog and is reported to the DialogListener;
 * a page-load error is reported the same way. While a page loads, a ProgressDialog spinner shows
 * and the content is hidden; when loading finishes, the content reappears and the page title
 * replaces the default title text. onCreate must create _content before setUpTitle and
 * setUpWebView, since both add their views to it.
 */
package com.ixsafen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TwitterDialog extends Dialog {
    /**
     * Pixel values for the title: its left padding is 4 + 2 = 6, the other three sides get 4.
     */
    static final int MARGIN = 4;
    static final int PADDING = 2;
    /**
     * A single static LayoutParams instance, shared by the WebView of every dialog created.
     */
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT);

    /**
     * Loaded once, in setUpWebView, when the dialog is first created.
     */
    private String _url;
    /**
     * Receives the outcome from TwitterWebViewClient: onComplete with the callback URL, or onError
     * with "canceled" or a WebView error description.
     */
    private DialogListener _listener;
    private ProgressDialog _spinner;
    private WebView _webView;
    private FrameLayout _content;
    private TextView _title;

    private static final String TAG = "Prime31-TD";

    public interface DialogListener {
        public void onComplete(String url);
        public void onError(String error);
    }

    public TwitterDialog(Context context, String url, DialogListener listener) {
        // The fullscreen theme without a title bar makes the dialog cover the whole screen.
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        _url = url;
        _listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before setUpWebView starts loading, so onPageStarted and onPageFinished find a
        // spinner to show and dismiss.
        _spinner = new ProgressDialog(getContext());
        _spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _spinner.setMessage("Loading...");

        // Must exist before setUpTitle and setUpWebView run, because both add children to it.
        _content = new FrameLayout(getContext());

        // setUpTitle requests FEATURE_NO_TITLE, which Android accepts only before content is
        // added, so it must run before addContentView below.
        setUpTitle();
        setUpWebView();

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        addContentView(_content, params);

        // Kept hidden until onPageFinished, so a half-loaded page is never shown behind the
        // spinner.
        _content.setVisibility(View.INVISIBLE);

        Log.i(TAG, "showing Twitter dialog filling parents horizontally and vertically");
    }

    private void setUpTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        _title = new TextView(getContext());
        _title.setText("Twitter");
        _title.setTextColor(Color.WHITE);
        _title.setTypeface(Typeface.DEFAULT_BOLD);
        _title.setBackgroundColor(0xffbbd7e9);
        _title.setPadding(MARGIN + PADDING, MARGIN, MARGIN, MARGIN);
        _title.setCompoundDrawablePadding(MARGIN + PADDING);

        _content.addView(_title);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        _webView = new WebView(getContext());

        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
        // The WebView does not offer to store passwords typed into the login form.
        _webView.getSettings().setSavePassword(false);
        _webView.setVerticalScrollBarEnabled(false);
        _webView.setHorizontalScrollBarEnabled(false);

        // The client is installed before loadUrl, so the first navigation already reaches its
        // callbacks.
        _webView.setWebViewClient(new TwitterWebViewClient());
        _webView.loadUrl(_url);
        _webView.setLayoutParams(FILL);
        // Becomes visible only in onPageFinished.
        _webView.setVisibility(View.INVISIBLE);

        _content.addView(_webView);
    }

    /**
     * Connects WebView events to the spinner, to content visibility and to the DialogListener, so
     * the login result is reported once the flow reaches the callback.
     */
    private class TwitterWebViewClient extends WebViewClient {
        /**
         * Returning true blocks the navigation. Only the callback URL, any URL carrying
         * oauth_token=, and URLs containing "authorize" are acted on; every other URL is
         * dropped.
         */
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "Redirect URL " + url);

            // check if the url we see is what we are waiting for, if not only "authorize" urls are loaded
            if (url.startsWith(TwitterPlugin.callbackUrlPrefix) || url.contains("oauth_token="))
            {
                Log.d(TAG, "found our redirect url. getting out of here and dismissing web view");
                // a denied login is reported as an error, anything else is handed to the listener
                if(url.contains("denied"))
                    _listener.onError("canceled");
                else
                    _listener.onComplete(url);

                // Dismissed right after the listener is called; the true return keeps the WebView
                // from trying to open the callback URL itself.
                TwitterDialog.this.dismiss();
                return true;
            }
            else if (url.contains("authorize"))
            {
                // False lets the WebView load the authorization page normally.
                return false;
            }

            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d(TAG, "Page error: " + description);

            // Any load error ends the login: its description goes to onError and the dialog
            // closes.
            _listener.onError(description);
            TwitterDialog.this.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "Page started loading URL: " + url);

            super.onPageStarted(view, url, favicon);

            // Runs for every page start, including redirects, so the spinner reappears and the
            // content hides on each one.
            _spinner.show();
            _content.setVisibility(View.INVISIBLE);
        }

        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // A null or empty title keeps the earlier text, which starts as "Twitter".
            String title = _webView.getTitle();

            if (title != null && title.length() > 0)
                _title.setText(title);

            _spinner.dismiss();
            _content.setBackgroundColor(Color.TRANSPARENT);
            _content.setVisibility(View.VISIBLE);
            _webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletes every cookie in the app's WebView cookie store. The CookieSyncManager instance is
     * created first, because older Android versions need it before CookieManager is used.
     */
    private void clearAndDisableCookies()
    {
        Log.i(TAG, "clearing all cookies");
        CookieSyncManager.createInstance(getContext());

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }
}
