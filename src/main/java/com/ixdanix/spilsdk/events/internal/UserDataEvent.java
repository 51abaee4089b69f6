/*
 * Builds user-data events whose name selects one of five server requests, and reacts once when
 * such an event fails on the network. The setters only set the event name, so one of them must be
 * called before the event is sent; handleNetworkError later branches on that same name. Only the
 * request and merge names report failures to the app's user-data callbacks, and the other three
 * names are just marked handled.
 */
package com.ixdanix.spilsdk.events.internal;

import android.content.Context;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.utils.device.NetworkUtil;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 */
public class UserDataEvent extends Event {

    private static final String RequestUserData = "requestUserData";
    private static final String UpdatePlayerData = "updatePlayerData";
    private static final String MergeUserData = "mergeUserData";
    private static final String UpdateGameState = "updateGameState";
    private static final String RequestOtherUsersGameState = "requestOtherUsersGameState";

    public UserDataEvent(Context context) {
        super(context);
    }

    /**
     * The handled flag is set at the end on every path, even when a merge payload fails to parse,
     * so a second call for the same event returns at once.
     */
    @Override
    public void handleNetworkError(Context context) {
        // Make sure we are allowed to handle this Network Error
        if (isNetworkErrorHandled()) {
            return;
        }

        // Process what we are going to do depending on this event type
        if (getName().equals(RequestUserData)) {
            // Function requestUserData
            if (NetworkUtil.isInternetAvailable(context)) {
                SpilSdk.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.UserDataServerError);
            }
        } else if (getName().equals(MergeUserData)) {
            try {
                // Function mergeUserData
                JSONObject data = new JSONObject(customData.toString());
                // A payload without mergeType throws here; the stack trace is printed and no
                // merge-failed callback fires.
                String mergeType = data.getString("mergeType");
                data.remove("mergeType");
                data.remove("deviceVersions");
                SpilSdk.getInstance(context).getUserDataCallbacks().userDataMergeFailed(data, mergeType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Set handled boolean
        setNetworkErrorHandled(true);
    }

    public void setRequestUserData() {
        setName(RequestUserData);
    }

    public void setUpdatePlayerData() {
        setName(UpdatePlayerData);
    }

    public void setMergeUserData() {
        setName(MergeUserData);
    }

    public void setUpdateGameState() {
        setName(UpdateGameState);
    }

    public void setRequestOtherUsersGameState() {
        setName(RequestOtherUsersGameState);
    }

}
