/*
 * Converts a game data response into id-keyed maps of items, bundles and currencies plus an
 * ordered list of shop tabs, then hands all four to SpilGameDataManager in one processGameData
 * call. The constructor does all the parsing. Gson maps each JSON element to its model class, and
 * for items, bundles, shop tabs and entries the free-form properties object is parsed separately
 * and attached afterwards. processData does no parsing and checks no action.
 */
package com.ixdanix.spilsdk.events.response;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdanix.spilsdk.gamedata.SpilGameDataManager;
import com.ixdanix.spilsdk.models.gamedata.bundles.Bundle;
import com.ixdanix.spilsdk.models.gamedata.currencies.Currency;
import com.ixdanix.spilsdk.models.gamedata.items.Item;
import com.ixdanix.spilsdk.models.gamedata.shop.Entry;
import com.ixdanix.spilsdk.models.gamedata.shop.Tab;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @hide
 */
public class GameDataResponseEvent extends ResponseEvent {

    // Our data
    private HashMap<Integer, Bundle> bundles = null;
    /**
     * Keyed by each model's getId, so when two elements share an id only the later one is kept.
     */
    private HashMap<Integer, Item> items = null;
    private HashMap<Integer, Currency> currencies = null;
    /**
     * A list rather than a map, so the tabs keep the order of the response.
     */
    private ArrayList<Tab> shop = null;

    /**
     * @hide
     *
     * Constructor
     *
     * @param responseEvent
     */
    GameDataResponseEvent(ResponseEvent responseEvent) {

        // Each section is optional. A missing section stays null rather than empty, and
        // processGameData receives that null. If any entry throws, every section is left null, so
        // the stored game data stays as it was.
        try {
            // Set the data
            setName(responseEvent.getName());
            setType(responseEvent.getType());
            setAction(responseEvent.getAction());
            this.responseData = responseEvent.responseData;

            // Initialize
            Gson gson = new Gson();

            /***** ITEMS *****/
            if (responseEvent.responseData.has("items")) {
                items = new HashMap<>();
                JSONArray itemArray = responseEvent.responseData.getJSONArray("items");
                // JsonParser turns the properties text into a Gson JsonObject tree; the cast holds
                // because getJSONObject only returns JSON objects.
                JsonParser parser = new JsonParser();
                for (int i = 0; i < itemArray.length(); i++) {
                    Item item = gson.fromJson(itemArray.getJSONObject(i).toString(), Item.class);

                    // Separately set properties
                    if (itemArray.getJSONObject(i).has("properties")) {
                        // Properties are attached after the Gson mapping, so each item holds them
                        // as a raw JsonObject tree.
                        item.setProperties((JsonObject) parser.parse(itemArray.getJSONObject(i).getJSONObject("properties").toString()));
                    }

                    // Items [{"id":5,...},{"id":5,...}] leave one map entry, the second element.
                    items.put(item.getId(), item);
                }
            }

            /***** Bundles *****/
            if (responseEvent.responseData.has("bundles")) {
                bundles = new HashMap<>();
                JSONArray bundleArray = responseEvent.responseData.getJSONArray("bundles");
                JsonParser parser = new JsonParser();
                for (int i = 0; i < bundleArray.length(); i++) {
                    Bundle bundle = gson.fromJson(bundleArray.getJSONObject(i).toString(), Bundle.class);

                    // Separately set properties
                    if (bundleArray.getJSONObject(i).has("properties")) {
                        bundle.setProperties((JsonObject) parser.parse(bundleArray.getJSONObject(i).getJSONObject("properties").toString()));
                    }

                    bundles.put(bundle.getId(), bundle);
                }
            }

            /***** Currencies *****/
            if (responseEvent.responseData.has("currencies")) {
                currencies = new HashMap<>();
                JSONArray currencyArray = responseEvent.responseData.getJSONArray("currencies");
                // Currencies get no separate properties step.
                for (int i = 0; i < currencyArray.length(); i++) {
                    Currency currency = gson.fromJson(currencyArray.getJSONObject(i).toString(), Currency.class);
                    currencies.put(currency.getId(), currency);
                }
            }

            /***** Shop *****/
            if (responseEvent.responseData.has("shop")) {
                shop = new ArrayList<>();
                JSONArray shopArray = responseEvent.responseData.getJSONArray("shop");
                JsonParser parser = new JsonParser();
                for (int i = 0; i < shopArray.length(); i++) {
                    JSONObject tabItem = shopArray.getJSONObject(i);
                    // Every tab must carry an entries array. A tab without one throws, and through
                    // the catch all four sections are cleared.
                    JSONArray entryArray = tabItem.getJSONArray("entries");

                    ArrayList<Entry> entries = new ArrayList<>();

                    for (int o = 0; o < entryArray.length(); o++) {
                        Entry entry = gson.fromJson(entryArray.getJSONObject(o).toString(), Entry.class);

                        // Separately set properties
                        if (entryArray.getJSONObject(o).has("properties")) {
                            entry.setProperties((JsonObject) parser.parse(entryArray.getJSONObject(o).getJSONObject("properties").toString()));
                        }

                        entries.add(entry);
                    }

                    // The tab is mapped from its full JSON, and then setEntries replaces its
                    // entries with the list built above, in which each entry carries its parsed
                    // properties.
                    Tab tab = gson.fromJson(tabItem.toString(), Tab.class);

                    // Separately set properties
                    if (tabItem.has("properties")) {
                        tab.setProperties((JsonObject) parser.parse(tabItem.getJSONObject("properties").toString()));
                    }

                    tab.setEntries(entries);
                    shop.add(tab);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            bundles = null;
            items = null;
            currencies = null;
            shop = null;
        }
    }

    /**
     * @hide
     */
    @Override
    public void processData(Context context) {

        LoggingUtil.d("Processing data for GameDataResponseEvent");

        // The arguments are passed as currencies, items, bundles, shop, which is not the order in
        // which they are parsed.
        SpilGameDataManager.getInstance(context).processGameData(currencies, items, bundles, shop);
    }
}
