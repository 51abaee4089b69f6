/*
 * Drives three plug-in flows against the activity that PluginTestBase provides: picking an album
 * photo through EtceteraProxyActivity, a Facebook login followed by a graph request, and a Twitter
 * init, login and status post with TwitterApiServer running. Each flow calls the plug-in's public
 * method and catches the intent or dialog it opens through Robolectric shadows. It then feeds back
 * the result a user would produce and prints the Unity message that follows, through print. The
 * flows run one after another, each waiting for its message before the next step starts.
 */
package com.ixsafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import twitterapi.TwitterApiServer;

/**
 * Starts the plug-ins' activity as Unity's launcher would (PluginTestBase), calls the plug-ins as
 * a game script would, plays the user's part in the screens they open, and prints the messages
 * sent to Unity.
 * Run: mvn test -Dtest=PluginsExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class PluginsExample extends PluginTestBase {

    @Test
    public void run() throws Exception {
        albumPick();
        facebookLogin();
        twitterLogin();
    }

    /**
     * Passes the event name followed by ": " to awaitMessage and prints what comes back. Every
     * user step is followed by one of these calls, so the next step starts only after it returns.
     */
    private void print(String event) throws Exception {
        System.out.println("unity <- " + event + ": " + awaitMessage(event + ": "));
    }

    private void albumPick() throws Exception {
        System.out.println("game: EtceteraPlugin.instance().chooseFromAlbum()");
        EtceteraPlugin.instance().chooseFromAlbum();
        // chooseFromAlbum only starts the proxy through the activity, so the proxy is built here
        // from that started intent and taken through setup; after that it has launched the picker
        // for a result.
        EtceteraProxyActivity proxy = Robolectric.buildActivity(EtceteraProxyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(proxy).getNextStartedActivityForResult();

        System.out.println("user: picks /sdcard/DCIM/beach.jpg in " + picker.intent.getAction());
        Uri image = Uri.parse("content://com.example.gallery/images/1");
        // The cursor has one DATA column holding the file path and is registered for the image Uri
        // on the proxy's content resolver, so a query for that Uri answers with that path.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{"/sdcard/DCIM/beach.jpg"}});
        shadowOf(proxy.getContentResolver()).setCursor(image, cursor);
        // Delivers RESULT_OK to the proxy with the image Uri as the result data, as the picker
        // would after a pick.
        shadowOf(proxy).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));
        print("EtceteraAndroidManager.photoAlbumItemChosen");
    }

    private void facebookLogin() throws Exception {
        System.out.println("game: FacebookPlugin.instance().loginWithReadPermissions([email, user_friends])");
        FacebookPlugin.instance().loginWithReadPermissions(new String[]{"email", "user_friends"});
        // The login screen is started for a result from the test activity, and its intent carries
        // the requested permissions as a string list extra.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();

        System.out.println("user: signs in on the login screen, permissions " + login.intent.getStringArrayListExtra("permissions"));
        // The result carries access_token and user_id extras, and the sessionOpened message is
        // awaited right after it.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "EAAB-example-token").putExtra("user_id", "1001"));
        print("FacebookAndroidManager.sessionOpened");
        System.out.println("game: getSessionPermissions() = " + FacebookPlugin.instance().getSessionPermissions());
        FacebookPlugin.instance().graphRequest("me", "GET", "{\"fields\":\"name\"}");
        print("FacebookAndroidManager.graphRequestCompleted");
    }

    private void twitterLogin() throws Exception {
        // Started before init, so the server is already running for every Twitter call in this
        // flow.
        TwitterApiServer.start();
        System.out.println("game: TwitterPlugin.instance().init(key, secret, \"twitterplugin\")");
        TwitterPlugin.instance().init("consumer-key", "consumer-secret", "twitterplugin");
        print("TwitterAndroidManager.twitterInitialized");

        System.out.println("game: TwitterPlugin.instance().showLoginDialog()");
        TwitterPlugin.instance().showLoginDialog();
        // await is given a lambda that returns the latest dialog once it is a TwitterDialog and
        // null until then.
        Dialog dialog = await("login dialog", () -> ShadowDialog.getLatestDialog() instanceof TwitterDialog ? ShadowDialog.getLatestDialog() : null);
        WebView page = TwitterPluginTest.findWebView(dialog.getWindow().getDecorView());
        System.out.println("user: authorizes as Zoe on " + shadowOf(page).getLastLoadedUrl());
        // Plays the approval: the URL that approve builds from the page's last loaded URL with
        // name=Zoe is passed to the page's WebViewClient through shouldOverrideUrlLoading, the
        // call a web view makes when it navigates.
        page.getWebViewClient().shouldOverrideUrlLoading(page, TwitterPluginTest.approve(shadowOf(page).getLastLoadedUrl(), "name=Zoe"));
        print("TwitterAndroidManager.loginSucceeded");

        System.out.println("game: TwitterPlugin.instance().performRequest(\"post\", \"1.1/statuses/update.json\", {\"status\":\"Level 3 done\"})");
        TwitterPlugin.instance().performRequest("post", "1.1/statuses/update.json", "{\"status\":\"Level 3 done\"}");
        print("TwitterAndroidManager.requestSucceeded");
    }
}
