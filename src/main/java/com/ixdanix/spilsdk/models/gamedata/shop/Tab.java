/*
 * One shop tab filled by Gson: name, position and entries, with setters so the entries and
 * properties can be replaced after parsing.
 */
package com.ixdanix.spilsdk.models.gamedata.shop;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class Tab {
    private String name;
    private int position;
    private ArrayList<Entry> entries;
    private JsonObject properties;

    public void setEntries(ArrayList<Entry> entries) {
        this.entries = entries;
    }

    public void setProperties(JsonObject properties) {
        this.properties = properties;
    }
}
