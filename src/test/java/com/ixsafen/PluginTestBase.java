package com.ixsafen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the plug-ins' activity as Unity's launcher would and reads back what the plug-ins sent
 * to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {

    protected ActivityController<PluginActivity> game;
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
        game = Robolectric.buildActivity(PluginActivity.class).setup();
        activity = game.get();
    }

    /** Runs the UI thread while the plug-ins' background threads work, until the probe gives a value. */
    protected <T> T await(String what, Callable<T> probe) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + what + "; Unity got " + UnityPlayer.messages);
    }

    /** Waits for a message that starts with the prefix and returns the rest of it. */
    protected String awaitMessage(final String prefix) throws Exception {
        return await(prefix, () -> {
            synchronized (UnityPlayer.messages) {
                for (String message : UnityPlayer.messages) {
                    if (message.startsWith(prefix)) {
                        UnityPlayer.messages.remove(message);
                        return message.substring(prefix.length());
                    }
                }
            }
            return null;
        });
    }
}
