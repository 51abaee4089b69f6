package com.ixsafen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the plug-ins' activity as Unity's launcher would and reads back what the plug-ins sent
 * to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {

    protected PluginActivity activity;

    /** Forgets the plug-ins' single instances, as a new start of the game does. */
    protected static void resetPlugins() throws Exception {
        for (Class<?> c : new Class<?>[]{FacebookPluginBase.class, TwitterPluginBase.class, EtceteraPlugin.class}) {
            Field instance = c.getDeclaredField("_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Before
    public void startActivity() throws Exception {
        resetPlugins();
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(PluginActivity.class).setup().get();
    }

    /** Waits for the plug-ins' background threads and the UI thread until a message starts with the prefix. */
    protected String awaitMessage(String prefix) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (UnityPlayer.messages) {
                for (String message : UnityPlayer.messages) {
                    if (message.startsWith(prefix)) {
                        UnityPlayer.messages.remove(message);
                        return message.substring(prefix.length());
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no message " + prefix + " in " + UnityPlayer.messages);
    }
}
