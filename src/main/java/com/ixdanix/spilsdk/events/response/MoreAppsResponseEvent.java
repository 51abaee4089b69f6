/*
 * Turns a more-apps response into a SpilMoreAppsObject and forwards it to SpilMoreAppsManager, or
 * reports that no more-apps ad is available. Only a request action builds the object, which holds
 * the optional url and the whole response data. processData chooses between the two outcomes by
 * whether that object exists.
 */
package com.ixdanix.spilsdk.events.response;

import android.content.Context;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.ads.spil.SpilMoreAppsManager;
import com.ixdanix.spilsdk.models.ads.spil.SpilMoreAppsObject;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * @hide
 */
public class MoreAppsResponseEvent extends ResponseEvent {

    // Our data
    private SpilMoreAppsObject spilMoreAppsObject  = null;

    /**
     * @hide
     *
     * Constructor
     *
     * @param responseEvent
     */
    MoreAppsResponseEvent(ResponseEvent responseEvent) {

        LoggingUtil.v("Called MoreAppsResponseEvent.constructor(ResponseEvent responseEvent)");

        try {
            // Initialize
            if (responseEvent.getAction().toLowerCase().trim().equals("request")) {

                // Create the SpilMoreAppsObject
                spilMoreAppsObject = new SpilMoreAppsObject();

                // Store the URL
                if (responseEvent.responseData.has("url")) {
                    // Without a url key, url is left unset, but the object is still created and
                    // forwarded.
                    spilMoreAppsObject.url = responseEvent.responseData.getString("url");
                }

                // Store the complete data object
                spilMoreAppsObject.data = responseEvent.responseData;

            }

            // Set the data
            setName(responseEvent.getName());
            setType(responseEvent.getType());
            setAction(responseEvent.getAction());
            this.responseData = responseEvent.responseData;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for MoreAppsResponseEvent");

        // Call to forward the processing of this object to the MoreAppsManager
        if (spilMoreAppsObject != null) {
            SpilMoreAppsManager.getInstance().processSpilMoreApps(context, spilMoreAppsObject);
        } else {
            SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable("moreApps");
        }
    }

}
