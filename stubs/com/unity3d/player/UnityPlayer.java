package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity host's UnityPlayer. The game's scripts are not here: each message a
 * plug-in sends them is logged and kept, as "gameObject.method: message".
 */
public class UnityPlayer {

    public static Activity currentActivity;

    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String sent = gameObject + "." + method + ": " + message;
        Log.i("Unity", sent);
        messages.add(sent);
    }
}
