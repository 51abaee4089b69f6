/*
 * Writes the game data sections (currencies, items, bundles and shop tabs) to the SDK's
 * preferences. Each section is its own Gson JSON string under a "gameData." key, so one section
 * can change without touching the others.
 */
package com.ixdanix.spilsdk.gamedata;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.models.gamedata.bundles.Bundle;
import com.ixdanix.spilsdk.models.gamedata.currencies.Currency;
import com.ixdanix.spilsdk.models.gamedata.items.Item;
import com.ixdanix.spilsdk.models.gamedata.shop.Tab;

import java.util.ArrayList;
import java.util.HashMap;

public class SpilGameDataManager {

    private static SpilGameDataManager instance;

    private final Context context;

    private SpilGameDataManager(Context context) {
        this.context = context;
    }

    public static synchronized SpilGameDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new SpilGameDataManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Stores each section of the game data. A null section was not sent: the stored one stays.
     */
    public void processGameData(HashMap<Integer, Currency> currencies, HashMap<Integer, Item> items, HashMap<Integer, Bundle> bundles, ArrayList<Tab> shop) {
        Gson gson = new Gson();
        // One editor collects every section and one apply commits them together, so readers never
        // see some sections from this response mixed with others from an older one.
        SharedPreferences.Editor editor = SpilSdk.getInstance(context).getPreferences().edit();
        if (currencies != null) {
            // Gson writes the Integer keys as strings: a map from 1 to Gold becomes
            // {"1":{"id":1,"name":"Gold"}}.
            editor.putString("gameData.currencies", gson.toJson(currencies));
        }
        if (items != null) {
            editor.putString("gameData.items", gson.toJson(items));
        }
        if (bundles != null) {
            editor.putString("gameData.bundles", gson.toJson(bundles));
        }
        if (shop != null) {
            editor.putString("gameData.shop", gson.toJson(shop));
        }
        editor.apply();
    }
}
