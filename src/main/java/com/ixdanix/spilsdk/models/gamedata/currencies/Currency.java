/*
 * A game data currency, with id and name, filled by Gson.
 */
package com.ixdanix.spilsdk.models.gamedata.currencies;

public class Currency {
    private int id;
    private String name;

    public int getId() {
        return id;
    }
}
