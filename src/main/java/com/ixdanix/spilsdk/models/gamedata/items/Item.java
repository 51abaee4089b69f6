/*
 * A game data item filled by Gson; it exposes its id and lets its properties be set afterwards.
 */
package com.ixdanix.spilsdk.models.gamedata.items;

import com.google.gson.JsonObject;

public class Item {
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
