/*
 * Drives TwitterPlugin end to end in Robolectric against TwitterApiServer and checks the messages
 * the plug-in sends to Unity. Each test logs in either by answering the WebView dialog or by
 * replaying the browser's redirect as a deep link into the activity. approve stands in for the
 * user on the authorize page, and findWebView finds the dialog's page. JUnit runs the base class's
 * @Before first, so setUp always meets a freshly started activity and an empty message list.
 */
package com.ixsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import twitterapi.TwitterApiServer;

public class TwitterPluginTest extends PluginTestBase {

    /**
     * Prefix the tests put before each callback name they wait for; awaitMessage returns only the
     * text after it.
     */
    private static final String SENT = "TwitterAndroidManager.";

    private TwitterPlugin plugin;

    @Before
    public void setUp() throws Exception {
        TwitterApiServer.start();
        // Empties the saved session so a token stored by an earlier test cannot log the plug-in
        // in; the restart and forged-token tests show the plug-in reads its token from these
        // preferences.
        activity.getSharedPreferences("twitter_session", Context.MODE_PRIVATE).edit().clear().commit();
        plugin = TwitterPlugin.instance();
        plugin.init("consumer-key", "consumer-secret", "twitterplugin");
        // awaitMessage removes the message it matches, so no later wait in the test can match this
        // one again.
        assertEquals("", awaitMessage(SENT + "twitterInitialized: "));
    }

    /** The user's answer on the authorize page: the redirect that the server gives for it. */
    static String approve(String authorizeUrl, String form) throws Exception {
        // Posts the authorize URL's encoded query, an ampersand and the form fields back to the
        // same URL; for name=Alice the body ends in &name=Alice. Redirects are not followed, so
        // the 302 and its Location header reach the caller.
        HttpURLConnection connection = (HttpURLConnection) new URL(authorizeUrl).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        try (OutputStream body = connection.getOutputStream()) {
            body.write((Uri.parse(authorizeUrl).getEncodedQuery() + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    /**
     * Depth-first search of the view tree: the loop's instanceof test skips plain views, and null
     * comes back when no WebView is found.
     */
    static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Logs in through the plug-in's dialog; the user answers the authorize page with the form. */
    private void dialogLogin(String form) throws Exception {
        plugin.showLoginDialog();
        // The probe gives null until the newest dialog is a TwitterDialog that is showing, so
        // await keeps running the main looper until the plug-in has opened it.
        Dialog dialog = await("login dialog", () -> ShadowDialog.getLatestDialog() instanceof TwitterDialog && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        WebView page = findWebView(dialog.getWindow().getDecorView());
        // Pages under Twitter's authorize URL stay inside the WebView: its client does not take
        // them over.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(page, "https://api.twitter.com/oauth/authorize?force_login=true"));
        // The page's last loaded URL is the authorize URL the plug-in opened, which approve
        // answers as the user would.
        String redirect = approve(shadowOf(page).getLastLoadedUrl(), form);
        // The client takes over the redirect, and handling it closes the dialog.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(page, redirect));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dialogLoginReportsTheApprovingUser() throws Exception {
        dialogLogin("name=Alice");

        assertEquals("Alice", awaitMessage(SENT + "loginSucceeded: "));
        assertTrue(plugin.isLoggedIn());
        assertTrue(plugin.getAccessToken().startsWith("access-"));
    }

    @Test
    public void deniedDialogLoginReportsLoginFailed() throws Exception {
        // The dialog path reports "canceled", while the bare deep link in the browser test reports
        // "cancelled"; each assertion matches its exact text.
        dialogLogin("deny=Deny");

        assertEquals("canceled", awaitMessage(SENT + "loginFailed: "));
        assertFalse(plugin.isLoggedIn());
    }

    @Test
    public void externalBrowserLoginFinishesThroughTheDeepLink() throws Exception {
        plugin.showLoginDialogViaExternalBrowser("ixsafen");
        Intent browser = await("browser", () -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        String redirect = approve(browser.getDataString(), "name=Bea");
        assertTrue(redirect.startsWith("ixsafen://connect?oauth_token="));
        // A deep link without oauth_token is reported as a failed login, yet the pending login
        // still completes when the real redirect arrives next.
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ixsafen://connect")));
        assertEquals("cancelled", awaitMessage(SENT + "loginFailed: "));
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));

        assertEquals("Bea", awaitMessage(SENT + "loginSucceeded: "));
    }

    @Test
    public void externalBrowserLoginFinishesAfterTheGameRestarted() throws Exception {
        plugin.showLoginDialogViaExternalBrowser("ixsafen");
        String redirect = approve(await("browser", () -> shadowOf(activity).getNextStartedActivity()).getDataString(), "name=Gus");

        // Dropping the plug-in's instance between approval and deep link shows that an instance
        // which never started the login can still finish it.
        resetPlugins();
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));

        assertEquals("Gus", awaitMessage(SENT + "loginSucceeded: "));
    }

    @Test
    public void loginSurvivesARestartUntilLogout() throws Exception {
        dialogLogin("name=Cem");
        awaitMessage(SENT + "loginSucceeded: ");
        String token = plugin.getAccessToken();

        resetPlugins();
        // Null keys after a restart still bring back the token saved by the first login, and
        // showLoginDialog then reports the saved user with no second approval.
        TwitterPlugin.instance().init(null, null, null);
        awaitMessage(SENT + "twitterInitialized: ");
        assertEquals(token, TwitterPlugin.instance().getAccessToken());
        TwitterPlugin.instance().showLoginDialog();
        assertEquals("Cem", awaitMessage(SENT + "loginSucceeded: "));

        TwitterPlugin.instance().logout();
        assertFalse(TwitterPlugin.instance().isLoggedIn());
        assertNull(TwitterPlugin.instance().getAccessToken());
        assertNull(TwitterPlugin.instance().getTokenSecret());
    }

    @Test
    public void requestsPostAndReadTheUsersTweets() throws Exception {
        dialogLogin("name=Dana");
        awaitMessage(SENT + "loginSucceeded: ");

        // Lower-case "post" and a path without a leading slash are accepted, as are "GET" and
        // "/1.1/..." below.
        plugin.performRequest("post", "1.1/statuses/update.json", "{\"status\":\"High score: 9000\"}");
        assertEquals("High score: 9000", new JSONObject(awaitMessage(SENT + "requestSucceeded: ")).getString("text"));

        plugin.postUpdateWithImage("My castle", new byte[]{1, 2, 3, 4});
        JSONObject withImage = new JSONObject(awaitMessage(SENT + "requestSucceeded: "));
        assertEquals("My castle", withImage.getString("text"));
        // media_size equals the 4 bytes posted.
        assertEquals(4, withImage.getInt("media_size"));

        plugin.performRequest("GET", "/1.1/statuses/user_timeline.json", "");
        JSONArray timeline = new JSONArray(awaitMessage(SENT + "requestSucceeded: "));
        // The timeline lists the newest post first: the image post, then Dana's earlier text post.
        assertEquals("My castle", timeline.getJSONObject(0).getString("text"));
        assertEquals("Dana", timeline.getJSONObject(1).getJSONObject("user").getString("name"));
    }

    @Test
    public void directMessageIsSentThroughTwitter4j() throws Exception {
        dialogLogin("name=Eli");
        awaitMessage(SENT + "loginSucceeded: ");

        plugin.sendDirectMessage("Finn", "Join my guild");

        JSONObject message = new JSONObject(awaitMessage(SENT + "requestSucceeded: "));
        assertEquals("Join my guild", message.getString("text"));
        assertEquals("Eli", message.getString("sender_screen_name"));
        assertEquals("Finn", message.getString("recipient_screen_name"));

        plugin.logout();
        // After logout there is no token, and the same call is reported as requestFailed.
        plugin.sendDirectMessage("Finn", "Still there?");
        awaitMessage(SENT + "requestFailed: ");
    }

    @Test
    public void requestsRefusedByTheServerReachRequestFailed() throws Exception {
        // A token saved before init is taken up as the session; the server refuses it, so each
        // call below fails with 401.
        activity.getSharedPreferences("twitter_session", Context.MODE_PRIVATE).edit()
                .putString("access_token", "forged").putString("access_token_secret", "forged").commit();
        plugin.init("consumer-key", "consumer-secret", "twitterplugin");
        awaitMessage(SENT + "twitterInitialized: ");

        // A null parameter string is accepted, and the failure text names the status code.
        plugin.performRequest("get", "1.1/statuses/user_timeline.json", null);
        assertEquals("Twitter returned status code: 401", awaitMessage(SENT + "requestFailed: "));
        plugin.sendDirectMessage("Finn", "hi");
        // The direct-message path words its error differently, so only the code is checked.
        assertTrue(awaitMessage(SENT + "requestFailed: ").contains("401"));
        // An empty image is still sent and fails with the same 401 text.
        plugin.postUpdateWithImage("no status part", new byte[0]);
        assertEquals("Twitter returned status code: 401", awaitMessage(SENT + "requestFailed: "));
    }
}
