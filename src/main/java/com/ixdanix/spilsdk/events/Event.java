package com.ixdanix.spilsdk.events;

import android.content.Context;

import org.json.JSONObject;

/**
 * An event the SDK sends to the backend. Callers fill customData with the event's values.
 */
public class Event {

    private String name;
    public JSONObject customData = new JSONObject();
    private boolean networkErrorHandled = false;

    public Event(Context context) {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Called when the event could not reach the backend. The base event has nothing to report.
     */
    public void handleNetworkError(Context context) {
        setNetworkErrorHandled(true);
    }

    public boolean isNetworkErrorHandled() {
        return networkErrorHandled;
    }

    public void setNetworkErrorHandled(boolean networkErrorHandled) {
        this.networkErrorHandled = networkErrorHandled;
    }
}
