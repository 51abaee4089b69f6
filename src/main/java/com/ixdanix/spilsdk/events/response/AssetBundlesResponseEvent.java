/*
 * Parses the asset bundle list of a request response and hands it to AssetBundlesManager. The
 * constructor copies name, type, action, message and payload, then uses Gson to map each element
 * of the assetBundles array to an AssetBundle. processData passes that list on when the action is
 * request, in any case or spacing. Without an assetBundles key, the list stays null.
 */
package com.ixdanix.spilsdk.events.response;

import android.content.Context;

import com.google.gson.Gson;
import com.ixdanix.spilsdk.assetbundles.AssetBundlesManager;
import com.ixdanix.spilsdk.models.assetbundles.AssetBundle;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * @hide
 */
public class AssetBundlesResponseEvent extends ResponseEvent {

    // Our data
    private ArrayList<AssetBundle> assetBundles = null;

    /**
     * @hide
     *
     * Constructor
     *
     * @param responseEvent
     */
    AssetBundlesResponseEvent(ResponseEvent responseEvent) {

        LoggingUtil.d("Received Asset Bundles Data: " + responseEvent.toJSONString(false));

        try {
            // Set the data
            setName(responseEvent.getName());
            setType(responseEvent.getType());
            setAction(responseEvent.getAction());
            setMessage(responseEvent.getMessage());
            this.responseData = responseEvent.responseData;

            // Initialize
            Gson gson = new Gson();

            if (responseEvent.getAction().equals("request") && responseEvent.responseData.has("assetBundles")) {
                assetBundles = new ArrayList<>();
                JSONArray assetBundleArray = responseEvent.responseData.getJSONArray("assetBundles");
                // Bundles keep the order of the array. Each element is turned back into text and
                // mapped by Gson, so keys that match no AssetBundle field are dropped.
                for (int i = 0; i < assetBundleArray.length(); i++) {
                    assetBundles.add(gson.fromJson(assetBundleArray.getJSONObject(i).toString(), AssetBundle.class));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A list that failed to parse is not stored: the stored bundles stay.
            assetBundles = null;
        }
    }

    /**
     * @hide
     */
    @Override
    public void processData(Context context) {

        LoggingUtil.d("Processing data for AssetBundlesResponseEvent");

        switch (getAction().toLowerCase().trim()) {
            // The list is passed as it stands, including when it is null; other actions are
            // ignored.
            case "request":
                // Call our AssetBundlesManager with the found assetbundles
                AssetBundlesManager.getInstance(context).processAssetBundles(assetBundles);
                break;
        }
    }

}
