/*
 * Robolectric tests of the Facebook plug-in. Each call that opens a login or dialog screen starts
 * it from the game activity for a result. answer() feeds back a result with extras the test
 * chooses, and the test then waits for the plug-in's message to the game object. The session
 * getters, the launch URL and the entries logged under the AppEventsLogger tag are checked
 * directly. setUp logs out so every test begins without a session, and some tests also reset the
 * plug-ins for a fresh instance.
 */
package com.ixsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class FacebookPluginTest extends PluginTestBase {

    /**
     * SENT, an event name and ": " form the prefix passed to awaitMessage.
     */
    private static final String SENT = "FacebookAndroidManager.";

    private FacebookPlugin plugin;

    @Before
    public void setUp() {
        LoginManager.getInstance().logOut();
        plugin = FacebookPlugin.instance();
    }

    /** Answers the login or dialog screen that the plug-in started, as the host hands it back. */
    private Intent answer(int resultCode, Intent data) {
        // Takes the next activity started for result; if none was started, started is null and the
        // next line fails. That is why the test expecting no screen calls
        // getNextStartedActivityForResult directly.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return started.intent;
    }

    private Intent logIn(String... permissions) {
        plugin.loginWithReadPermissions(permissions);
        // The user_id 42 is what graphRequest later reports as the id.
        return answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "token-1").putExtra("user_id", "42"));
    }

    private List<String> appEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void launchUrlComesFromTheStartIntentAndNewIntentsWithData() throws Exception {
        // A fresh instance makes the launch URL come from this activity's start intent alone.
        resetPlugins();
        ActivityController<PluginActivity> game = Robolectric.buildActivity(PluginActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("fb123://open?ref=a"))).setup();
        assertEquals("fb123://open?ref=a", FacebookPlugin.instance().getAppLaunchUrl());

        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fb123://open?ref=b")));
        // An intent without data leaves the ref=b URL in place.
        game.newIntent(new Intent());
        assertEquals("fb123://open?ref=b", FacebookPlugin.instance().getAppLaunchUrl());
    }

    @Test
    public void resumeAndPauseActivateAndDeactivateTheApp() {
        // setup() resumes the activity, which logs the activation; pause() then logs the
        // deactivation.
        Robolectric.buildActivity(PluginActivity.class).setup().pause();
        assertTrue(appEvents().containsAll(List.of("app activated", "app deactivated")));
    }

    @Test
    public void loginWithReadPermissionsOpensTheSession() throws Exception {
        Intent screen = logIn("email", "user_friends");

        // The permissions reach the screen as a string list extra, and getSessionPermissions
        // returns them as a JSON array in the same order.
        assertEquals("[email, user_friends]", screen.getStringArrayListExtra("permissions").toString());
        assertEquals("token-1", awaitMessage(SENT + "sessionOpened: "));
        assertTrue(plugin.isSessionValid());
        assertEquals("token-1", plugin.getAccessToken());
        assertEquals("[\"email\",\"user_friends\"]", plugin.getSessionPermissions());
    }

    @Test
    public void loginWithPublishPermissionsOpensTheSessionAndLogoutClosesIt() throws Exception {
        plugin.loginWithPublishPermissions(new String[]{"publish_actions"});
        answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "token-2"));
        assertEquals("token-2", awaitMessage(SENT + "sessionOpened: "));

        plugin.logout();

        assertFalse(plugin.isSessionValid());
        // After logout the token getter returns an empty string, not null, and the permission list
        // is an empty JSON array.
        assertEquals("", plugin.getAccessToken());
        assertEquals("[]", plugin.getSessionPermissions());
    }

    @Test
    public void cancelledOrFailedLoginReportsLoginFailed() throws Exception {
        plugin.loginWithReadPermissions(new String[]{"email"});
        answer(Activity.RESULT_CANCELED, null);
        // A cancel reports the word canceled, while an error result reports the error text itself.
        assertEquals("canceled", awaitMessage(SENT + "loginFailed: "));

        plugin.loginWithReadPermissions(new String[]{"email"});
        answer(Activity.RESULT_OK, new Intent().putExtra("error", "network down"));
        assertEquals("network down", awaitMessage(SENT + "loginFailed: "));
        assertFalse(plugin.isSessionValid());
    }

    @Test
    public void loginBehaviourAndAudienceReachTheLoginScreen() {
        plugin.setSessionLoginBehavior("SUPPRESS_SSO");
        // An unknown name leaves the earlier choice in place, so SUPPRESS_SSO's WEB_ONLY still
        // reaches the screen. Both settings also carry over to the next login.
        plugin.setSessionLoginBehavior("unknown");
        plugin.setDefaultAudience("OnlyMe");
        Intent screen = logIn("email");
        assertEquals("WEB_ONLY", screen.getStringExtra("loginBehavior"));
        assertEquals("ONLY_ME", screen.getStringExtra("defaultAudience"));

        plugin.setSessionLoginBehavior("SSO_ONLY");
        plugin.setDefaultAudience("Strangers");
        screen = logIn("email");
        assertEquals("NATIVE_ONLY", screen.getStringExtra("loginBehavior"));
        assertEquals("NONE", screen.getStringExtra("defaultAudience"));
    }

    @Test
    public void shareDialogReportsThePostIdOrACancel() throws Exception {
        plugin.showFacebookShareDialog("{\"contentURL\":\"http://game.example\",\"title\":\"My score\"}");
        answer(Activity.RESULT_OK, new Intent().putExtra("post_id", "post-7"));
        assertEquals("{\"post_id\":\"post-7\"}", awaitMessage(SENT + "shareDialogSucceeded: "));

        // Text that is not JSON still opens the dialog; its cancel is then reported as usual.
        plugin.showFacebookShareDialog("not json");
        answer(Activity.RESULT_CANCELED, new Intent());
        assertEquals("canceled", awaitMessage(SENT + "shareDialogFailed: "));
    }

    @Test
    public void appInviteDialogReportsItsResultOrACancel() throws Exception {
        plugin.showAppInviteDialog("http://game.example/applink", null);
        answer(Activity.RESULT_OK, new Intent().putExtra("didComplete", "true"));
        assertEquals("{\"didComplete\":\"true\"}", awaitMessage(SENT + "shareDialogSucceeded: "));

        plugin.showAppInviteDialog("http://game.example/applink", "http://game.example/preview.png");
        answer(Activity.RESULT_CANCELED, new Intent());
        assertEquals("canceled", awaitMessage(SENT + "shareDialogFailed: "));

        // Without an app link URL, no invite screen is started at all.
        plugin.showAppInviteDialog(null, null);
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void gameRequestDialogReportsTheRequestAndItsRecipientsOrACancel() throws Exception {
        plugin.showGameRequestDialog("{\"message\":\"Help me\",\"actionType\":\"AskFor\",\"objectId\":\"life\",\"recipients\":[\"11\",\"12\"]}");
        answer(Activity.RESULT_OK, new Intent().putExtra("request_id", "req-3"));
        JSONObject request = new JSONObject(awaitMessage(SENT + "gameDialogSucceeded: "));
        // The success payload pairs the returned request id, under request, with the input's
        // recipients, under to.
        assertEquals("req-3", request.getString("request"));
        assertEquals("[\"11\",\"12\"]", request.getJSONArray("to").toString());

        plugin.showGameRequestDialog("{\"message\":\"Play\"}");
        answer(Activity.RESULT_CANCELED, new Intent());
        assertEquals("canceled", awaitMessage(SENT + "gameDialogFailed: "));
    }

    @Test
    public void graphRequestAnswersWithTheTokenAndFailsWithoutOne() throws Exception {
        plugin.graphRequest("me", "get", "{\"fields\":\"name\"}");
        // Without a login, the request fails with a message naming the path.
        assertEquals("An access token is required to request me", awaitMessage(SENT + "graphRequestFailed: "));

        logIn("email");
        plugin.graphRequest("me/scores", "post", "{\"score\":\"90\"}");
        // The expected reply echoes the parameters, the user id 42 from logIn, the path with its
        // slash written as \/ by org.json, and the method upper-cased.
        assertEquals("{\"score\":\"90\",\"id\":\"42\",\"path\":\"me\\/scores\",\"method\":\"POST\"}", awaitMessage(SENT + "graphRequestCompleted: "));
    }

    @Test
    public void appEventsAreLoggedOnlyOnceTheActivityCreatedTheLogger() throws Exception {
        resetPlugins();
        // Before any PluginActivity exists, the event does not show up in the log.
        FacebookPlugin.instance().logEvent("too_early");
        assertFalse(appEvents().toString().contains("too_early"));

        Robolectric.buildActivity(PluginActivity.class).setup();
        FacebookPlugin.instance().logEvent("level_up");
        FacebookPlugin.instance().logPurchaseEvent(4.99, "EUR");
        FacebookPlugin.instance().logEventWithParameters("win", "{\"level\":3}");
        FacebookPlugin.instance().logEventAndValueToSum("coins", 25);
        FacebookPlugin.instance().logEventAndValueToSumWithParameters("gems", 2, "{\"shop\":\"main\"}");

        // Sums are logged as doubles, so 25 appears as 25.0, and parameter JSON appears as the
        // Bundle it was converted to.
        assertTrue(appEvents().containsAll(List.of("event level_up", "purchase 4.99 EUR", "event win Bundle[{level=3}]",
                "event coins valueToSum 25.0", "event gems valueToSum 2.0 Bundle[{shop=main}]")));
    }
}
