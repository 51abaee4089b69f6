/*
 * One shop tab entry that points at a bundle by id, with a label, a position and settable
 * properties.
 */
package com.ixdanix.spilsdk.models.gamedata.shop;

import com.google.gson.JsonObject;

public class Entry {
    private int bundleId;
    private String label;
    private int position;
    private JsonObject properties;

    public void setProperties(JsonObject properties) {
        this.properties = properties;
    }
}
