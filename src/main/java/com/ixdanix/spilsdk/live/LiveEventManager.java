/*
 * Keeps the raw data of live event responses in the SDK's preferences, one key per kind of
 * response: the request under "liveEvent", a stage advance under "liveEvent.nextStage" and applied
 * items under "liveEvent.appliedItems". Each call overwrites only its own key, so a stage advance
 * with {"stage":2} leaves the stored request data as it was.
 */
package com.ixdanix.spilsdk.live;

import android.content.Context;

import com.ixdanix.spilsdk.SpilSdk;

import org.json.JSONObject;

public class LiveEventManager {

    private static LiveEventManager instance;

    private final Context context;

    private LiveEventManager(Context context) {
        this.context = context;
    }

    public static synchronized LiveEventManager getInstance(Context context) {
        if (instance == null) {
            instance = new LiveEventManager(context.getApplicationContext());
        }
        return instance;
    }

    public void processRequestLiveEvent(JSONObject responseData) {
        store("liveEvent", responseData);
    }

    public void processAdvanceToNextStage(JSONObject responseData) {
        store("liveEvent.nextStage", responseData);
    }

    public void processApplyItems(JSONObject responseData) {
        store("liveEvent.appliedItems", responseData);
    }

    /**
     * A null response carries no data: what was stored stays.
     */
    private void store(String key, JSONObject responseData) {
        if (responseData != null) {
            SpilSdk.getInstance(context).getPreferences().edit().putString(key, responseData.toString()).apply();
        }
    }
}
