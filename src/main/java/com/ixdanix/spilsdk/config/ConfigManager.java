package com.ixdanix.spilsdk.config;

import android.content.Context;

import com.ixdanix.spilsdk.SpilSdk;

public class ConfigManager {

    /**
     * Stores the game config. A null config means none was sent: the stored one stays.
     */
    public static void processConfigJSON(String configJSON, Context context) {
        if (configJSON != null) {
            SpilSdk.getInstance(context).getPreferences().edit().putString("config", configJSON).apply();
        }
    }
}
