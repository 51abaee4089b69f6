/*
 * Turns a backend response string into an event object. build reads the fixed fields and then
 * picks a subclass by type, and the caller runs processData on the result. The base processData
 * only logs, so a type without a subclass is parsed and then dropped. toJSONString rebuilds the
 * response's JSON from the fields.
 */
package com.ixdanix.spilsdk.events.response;

import android.content.Context;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A response from the backend: {"name", "type", "action", "message", "data"}.
 */
public class ResponseEvent {

    private String name;
    private String type;
    private String action;
    private String message;
    /**
     * The response's "data" object, or null when the key is missing or its value is not a JSON
     * object.
     */
    public JSONObject responseData;

    public ResponseEvent() {
    }

    /**
     * Parses a response and returns the event for its type (matched ignoring case); an unknown
     * type gives a plain ResponseEvent.
     */
    public static ResponseEvent build(String json) throws JSONException {
        // Malformed JSON throws JSONException here, before any event exists.
        JSONObject object = new JSONObject(json);

        ResponseEvent responseEvent = new ResponseEvent();
        responseEvent.setName(object.optString("name", null));
        // Type and action default to "" rather than null, so the toLowerCase below never sees
        // null; name and message may stay null.
        responseEvent.setType(object.optString("type", ""));
        responseEvent.setAction(object.optString("action", ""));
        responseEvent.setMessage(object.optString("message", null));
        responseEvent.responseData = object.optJSONObject("data");

        // Case and surrounding spaces are ignored, so "gameData" and " GAMEDATA " both become
        // "gamedata" and give a GameDataResponseEvent. An empty or unknown type falls to default.
        switch (responseEvent.getType().toLowerCase().trim()) {
            case "config":
                return new ConfigResponseEvent(responseEvent);
            case "advertisement":
                return new AdvertisementResponseEvent(responseEvent);
            case "assetbundles":
                return new AssetBundlesResponseEvent(responseEvent);
            case "moreapps":
                return new MoreAppsResponseEvent(responseEvent);
            case "gamedata":
                return new GameDataResponseEvent(responseEvent);
            case "liveevent":
                return new LiveResponseEvent(responseEvent);
            default:
                return responseEvent;
        }
    }

    public void processData(Context context) {
        LoggingUtil.d("Nothing to process for response type: " + getType());
    }

    public String toJSONString(boolean indent) {
        try {
            JSONObject object = new JSONObject();
            // org.json drops a key whose value is null, so a response without a name, message or
            // data comes back without those keys.
            object.put("name", name);
            object.put("type", type);
            object.put("action", action);
            object.put("message", message);
            object.put("data", responseData);
            // With indent set, each level is indented by 4 spaces.
            return indent ? object.toString(4) : object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
