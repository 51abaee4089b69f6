/*
 * Carries the payload of a config response to ConfigManager as JSON text. The constructor converts
 * responseData to a string before copying the event fields, and processData hands that string to
 * processConfigJSON without checking the action.
 */
package com.ixdanix.spilsdk.events.response;

import android.content.Context;

import com.ixdanix.spilsdk.config.ConfigManager;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * @hide
 */
public class ConfigResponseEvent extends ResponseEvent {

    // Our data
    private String configJSON;

    /**
     * @hide
     *
     * Constructor
     *
     * @param responseEvent
     */
    ConfigResponseEvent(ResponseEvent responseEvent) {

        LoggingUtil.v("Called ConfigResponseEvent.ConfigResponseEvent(ResponseEvent responseEvent)");

        try {
            // Initialize

            if (responseEvent.responseData != null) {
                configJSON = responseEvent.responseData.toString();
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

    /**
     * @hide
     */
    @Override
    public void processData(Context context) {

        LoggingUtil.d("Processing data for ConfigResponseEvent");

        ConfigManager.processConfigJSON(configJSON, context);

    }

}
