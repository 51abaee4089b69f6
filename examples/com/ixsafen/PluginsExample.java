package com.ixsafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the plug-ins' activity as Unity's launcher would, calls the plug-ins as a game script
 * would, plays the user's part in the screens they open, and prints the messages sent to Unity.
 * Run: mvn test -Dtest=PluginsExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsExample {

    private PluginActivity activity;

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(PluginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        albumPick();
        facebookLogin();
    }

    private void facebookLogin() throws Exception {
        System.out.println("game: FacebookPlugin.instance().loginWithReadPermissions([email, user_friends])");
        FacebookPlugin.instance().loginWithReadPermissions(new String[]{"email", "user_friends"});
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();

        System.out.println("user: signs in on the login screen, permissions " + login.intent.getStringArrayListExtra("permissions"));
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "EAAB-example-token").putExtra("user_id", "1001"));
        printUnityMessages();
        System.out.println("game: getSessionPermissions() = " + FacebookPlugin.instance().getSessionPermissions());
        FacebookPlugin.instance().graphRequest("me", "GET", "{\"fields\":\"name\"}");
        printUnityMessages();
    }

    private void albumPick() throws Exception {
        System.out.println("game: EtceteraPlugin.instance().chooseFromAlbum()");
        EtceteraPlugin.instance().chooseFromAlbum();
        EtceteraProxyActivity proxy = Robolectric.buildActivity(EtceteraProxyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(proxy).getNextStartedActivityForResult();

        System.out.println("user: picks /sdcard/DCIM/beach.jpg in " + picker.intent.getAction());
        Uri image = Uri.parse("content://com.example.gallery/images/1");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{"/sdcard/DCIM/beach.jpg"}});
        shadowOf(proxy.getContentResolver()).setCursor(image, cursor);
        shadowOf(proxy).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));
        printUnityMessages();
    }

    private void printUnityMessages() throws InterruptedException {
        for (int i = 0; i < 50 && UnityPlayer.messages.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        synchronized (UnityPlayer.messages) {
            for (String message : UnityPlayer.messages) {
                System.out.println("unity <- " + message);
            }
            UnityPlayer.messages.clear();
        }
    }
}
