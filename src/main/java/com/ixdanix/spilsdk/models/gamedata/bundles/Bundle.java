/*
 * A game data bundle filled by Gson from its fields; only the id can be read, and the properties
 * can be set.
 */
package com.ixdanix.spilsdk.models.gamedata.bundles;

import com.google.gson.JsonObject;

public class Bundle {
    private int id;
    private String name;
    private JsonObject properties;

    public int getId() {
        return id;
    }

    public void setProperties(JsonObject properties) {
        this.properties = properties;
    }
}
