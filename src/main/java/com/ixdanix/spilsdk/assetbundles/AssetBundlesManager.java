/*
 * Keeps the latest asset bundle list in the SDK's preferences as one Gson JSON string under
 * "assetBundles". The singleton holds the application context, so processAssetBundles can reach
 * SpilSdk without being passed one.
 */
package com.ixdanix.spilsdk.assetbundles;

import android.content.Context;

import com.google.gson.Gson;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.models.assetbundles.AssetBundle;

import java.util.ArrayList;

public class AssetBundlesManager {

    private static AssetBundlesManager instance;

    private final Context context;

    private AssetBundlesManager(Context context) {
        this.context = context;
    }

    public static synchronized AssetBundlesManager getInstance(Context context) {
        if (instance == null) {
            instance = new AssetBundlesManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Stores the asset bundles. A null list means none were sent: the stored ones stay.
     */
    public void processAssetBundles(ArrayList<AssetBundle> assetBundles) {
        if (assetBundles != null) {
            // An empty list is written as "[]" and so replaces what was stored before; apply
            // writes to disk in the background.
            SpilSdk.getInstance(context).getPreferences().edit().putString("assetBundles", new Gson().toJson(assetBundles)).apply();
        }
    }
}
