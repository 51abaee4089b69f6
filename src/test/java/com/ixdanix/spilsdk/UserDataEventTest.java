/*
 * Robolectric tests of how a UserDataEvent reacts to handleNetworkError, both for a user data
 * request and for a merge, as seen through the userDataError and userDataMergeFailed callbacks
 * registered in setUp. Each test starts from ResponseEventTest.resetSdk, so the callbacks belong
 * to a new SpilSdk and the recorded list begins empty.
 */
package com.ixdanix.spilsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;


import com.ixdanix.spilsdk.events.internal.UserDataEvent;
import com.ixdanix.spilsdk.userdata.UserDataCallbacks;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDataEventTest {

    private Application context;
    private final List<String> callbacks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ResponseEventTest.resetSdk();
        context = RuntimeEnvironment.getApplication();
        SpilSdk.getInstance(context).setUserDataCallbacks(new UserDataCallbacks() {
            @Override
            public void userDataError(ErrorCodes errorCode) {
                callbacks.add("userDataError " + errorCode);
            }

            @Override
            public void userDataMergeFailed(JSONObject mergeData, String mergeType) {
                callbacks.add("userDataMergeFailed " + mergeType + " " + mergeData);
            }
        });
    }

    /**
     * Sets the connection state of the network that the ConnectivityManager reports as active. The
     * request tests use this to choose between reporting the error and staying silent.
     */
    private void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity.getActiveNetworkInfo()).setConnectionStatus(online ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void requestUserDataErrorIsReportedOnceWhenOnline() {
        setOnline(true);
        UserDataEvent event = new UserDataEvent(context);
        event.setRequestUserData();

        // The second call adds no callback: the error is reported once, and the event then counts
        // as handled.
        event.handleNetworkError(context);
        event.handleNetworkError(context);

        assertEquals("[userDataError UserDataServerError]", callbacks.toString());
        assertTrue(event.isNetworkErrorHandled());
    }

    @Test
    public void requestUserDataErrorIsSilentOfflineButHandled() {
        setOnline(false);
        UserDataEvent event = new UserDataEvent(context);
        event.setRequestUserData();

        // Offline, the error is not reported at all, yet isNetworkErrorHandled still turns true.
        event.handleNetworkError(context);

        assertTrue(callbacks.isEmpty());
        assertTrue(event.isNetworkErrorHandled());
    }

    @Test
    public void mergeFailureHandsOverTheDataWithoutMergeTypeAndDeviceVersions() throws Exception {
        UserDataEvent event = new UserDataEvent(context);
        event.setMergeUserData();
        // mergeType and deviceVersions are taken out of what the callback receives. mergeType is
        // passed as its own argument, and only playerData stays in the data.
        event.customData.put("mergeType", "remote");
        event.customData.put("deviceVersions", new JSONObject().put("a", 1));
        event.customData.put("playerData", "p");

        event.handleNetworkError(context);

        assertEquals("[userDataMergeFailed remote {\"playerData\":\"p\"}]", callbacks.toString());
    }

    @Test
    public void mergeWithoutMergeTypeSkipsTheCallbackButIsHandled() {
        UserDataEvent event = new UserDataEvent(context);
        // With no mergeType in customData the failure callback is skipped, but the event is still
        // marked as handled.
        event.setMergeUserData();

        event.handleNetworkError(context);

        assertTrue(callbacks.isEmpty());
        assertTrue(event.isNetworkErrorHandled());
    }
}
