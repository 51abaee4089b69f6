/*
 * Robolectric tests that build server responses from JSON text and run them through
 * ResponseEvent.processData. They check the results in the SDK's preferences, in the ad network's
 * started and shown lists, in the activities the application started and in the callbacks recorded
 * by setUp. Several expectations show types, actions and provider names matched regardless of case
 * or surrounding spaces. Before each test the singletons and ad lists are cleared, so nothing from
 * one test leaks into the next.
 */
package com.ixdanix.spilsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;


import com.ixdanix.spilsdk.ads.AdCallbacks;
import com.ixdanix.spilsdk.assetbundles.AssetBundlesManager;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.gamedata.SpilGameDataManager;
import com.ixdanix.spilsdk.live.LiveEventCallbacks;
import com.ixdanix.spilsdk.live.LiveEventManager;
import com.ixdanix.spilsdk.web.WebViewActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adnetworks.AdNetwork;

@RunWith(RobolectricTestRunner.class)
public class ResponseEventTest {

    private Application context;
    /**
     * Each callback appends a line here, so comparing the whole list checks both which callbacks
     * fired and in what order.
     */
    private final List<String> callbacks = new ArrayList<>();

    /** Each test gets a fresh application, so the SDK's singletons start anew. */
    static void resetSdk() throws Exception {
        // Nulls the static field named instance in each singleton by reflection; getDeclaredField
        // throws if any of the four classes lacks that exact field. The method is package-level so
        // UserDataEventTest can reuse this reset.
        for (Class<?> c : new Class<?>[]{SpilSdk.class, AssetBundlesManager.class, SpilGameDataManager.class, LiveEventManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The ad lists are static, so without clearing them, entries from earlier tests would
        // appear in the expected strings.
        AdNetwork.started.clear();
        AdNetwork.shown.clear();
    }

    @Before
    public void setUp() throws Exception {
        resetSdk();
        context = RuntimeEnvironment.getApplication();
        SpilSdk.getInstance(context).setAdCallbacks(new AdCallbacks() {
            @Override
            public void AdNotAvailable(String adType) {
                callbacks.add("AdNotAvailable " + adType);
            }
        });
        SpilSdk.getInstance(context).setLiveEventCallbacks(new LiveEventCallbacks() {
            @Override
            public void liveEventNotAvailable() {
                callbacks.add("liveEventNotAvailable");
            }
        });
    }

    private ResponseEvent process(String type, String action, String data) throws Exception {
        // The data argument goes in as raw JSON, so "null" gives a JSON null and "{}" an empty
        // object. Type and action are not escaped and must not contain quotes.
        ResponseEvent event = ResponseEvent.build("{\"name\":\"n\",\"type\":\"" + type + "\",\"action\":\"" + action + "\",\"data\":" + data + "}");
        event.processData(context);
        return event;
    }

    private SharedPreferences stored() {
        return SpilSdk.getInstance(context).getPreferences();
    }

    @Test
    public void configIsStoredAndAMissingConfigKeepsIt() throws Exception {
        // The type "Config" is stored under the key "config". The later lowercase type with null
        // data leaves that value in place.
        process("Config", "request", "{\"level\":3}");
        assertEquals("{\"level\":3}", stored().getString("config", null));

        process("config", "request", "null");
        assertEquals("{\"level\":3}", stored().getString("config", null));
    }

    @Test
    public void unknownTypeGivesAPlainResponseEvent() throws Exception {
        assertEquals(ResponseEvent.class, process("other", "x", "{}").getClass());
    }

    @Test
    public void adInitStartsEveryProvidersUnits() throws Exception {
        // The action " Init " is padded and capitalised, yet still starts the units. The expected
        // list has one entry per configured unit in the order given, with targeting shown as a map
        // and no entry for the mediation networks.
        process("advertisement", " Init ", "{\"providers\":{"
                + "\"AdMob\":{\"appId\":\"app\",\"banner\":{\"adUnitId\":\"ab\"},\"rewardVideo\":{\"adUnitId\":\"ar\",\"targeting\":{\"k\":\"v\"}},\"mediationNetworks\":{\"chartboost\":{\"on\":true}}},"
                + "\"DFP\":{\"interstitial\":{\"adUnitId\":\"di\"}},"
                + "\"ChartBoost\":{\"appId\":\"cb\",\"appSignature\":\"sig\"}}}");

        assertEquals("[AdMob banner: ab, AdMob rewardVideo: ar {k=v}, DFP interstitial: di, ChartBoost: cb]", AdNetwork.started.toString());
    }

    @Test
    public void adShowRequestsTheProvidersAdOrReportsNoneAvailable() throws Exception {
        process("advertisement", "init", "{\"providers\":{\"DFP\":{\"interstitial\":{\"adUnitId\":\"di\"}},\"Chartboost\":{\"appId\":\"cb\",\"appSignature\":\"sig\"}}}");

        // The provider " DFP" has a leading space and "chartboost" differs in case from the name
        // given at init, yet both ads are shown.
        process("advertisement", "show", "{\"provider\":\" DFP\",\"adType\":\"interstitial\"}");
        process("advertisement", "show", "{\"provider\":\"chartboost\",\"adType\":\"rewardVideo\"}");
        // AdMob was never initialised here and DFP has no banner unit. So these two calls each add
        // an AdNotAvailable callback for their ad type instead of a shown entry.
        process("advertisement", "show", "{\"provider\":\"AdMob\",\"adType\":\"interstitial\"}");
        process("advertisement", "show", "{\"provider\":\"DFP\",\"adType\":\"banner\"}");

        assertEquals("[DFP interstitial: di, ChartBoost rewardVideo: cb]", AdNetwork.shown.toString());
        assertEquals("[AdNotAvailable interstitial, AdNotAvailable banner]", callbacks.toString());
    }

    @Test
    public void assetBundlesAreStoredOnlyForTheExactRequestAction() throws Exception {
        process("assetBundles", "request", "{\"assetBundles\":[{\"name\":\"level1\",\"type\":\"scene\",\"url\":\"http://cdn/l1\",\"endDate\":5}]}");
        String first = stored().getString("assetBundles", null);
        // Only the assetBundles array is stored, not the object around it.
        assertEquals("[{\"name\":\"level1\",\"type\":\"scene\",\"url\":\"http://cdn/l1\",\"endDate\":5}]", first);

        // This call differs in the case of both type and action, and the stored value stays the
        // first one rather than the empty array.
        process("assetbundles", "Request", "{\"assetBundles\":[]}");
        assertEquals(first, stored().getString("assetBundles", null));
    }

    @Test
    public void responsesThatFailToParseAreStillProcessedAndKeepWhatWasStored() throws Exception {
        // An AdMob provider without an appId starts none of its units.
        process("advertisement", "init", "{\"providers\":{\"AdMob\":{\"banner\":{\"adUnitId\":\"ab\"}}}}");
        assertTrue(AdNetwork.started.isEmpty());

        process("assetBundles", "request", "{\"assetBundles\":[{\"name\":\"level1\"}]}");
        String first = stored().getString("assetBundles", null);
        // The number 5 in the array keeps this second list from replacing the stored first one.
        process("assetBundles", "request", "{\"assetBundles\":[{\"name\":\"level2\"},5]}");
        assertEquals(first, stored().getString("assetBundles", null));
    }

    @Test
    public void moreAppsOpensTheWebViewOrReportsNoneAvailable() throws Exception {
        process("moreApps", "request", "{\"url\":\"http://apps.example/more\"}");
        // getNextStartedActivity removes the intent it returns, so the later null check sees only
        // activities started after this one.
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://apps.example/more", opened.getStringExtra("url"));

        // A request without a url, and a request with another action, each open nothing and report
        // moreApps as unavailable.
        process("moreApps", "request", "{}");
        process("moreApps", "other", "{\"url\":\"http://apps.example/more\"}");
        assertNull(shadowOf(context).getNextStartedActivity());
        assertEquals("[AdNotAvailable moreApps, AdNotAvailable moreApps]", callbacks.toString());
    }

    @Test
    public void gameDataIsStoredPerSectionAndMissingSectionsKeepTheirs() throws Exception {
        // Items carry id 7 twice; the stored map keeps the later Axe entry, keyed by the id as a
        // string.
        process("gameData", "request", "{\"currencies\":[{\"id\":1,\"name\":\"Gold\"}],"
                + "\"items\":[{\"id\":7,\"name\":\"Sword\",\"properties\":{\"power\":9}},{\"id\":7,\"name\":\"Axe\"}],"
                + "\"bundles\":[{\"id\":2,\"name\":\"Pack\"}],"
                + "\"shop\":[{\"name\":\"Main\",\"position\":0,\"entries\":[{\"bundleId\":2,\"label\":\"Best\",\"position\":1,\"properties\":{\"hot\":true}}]}]}");
        // This request holds only currencies. It replaces that section and leaves items, bundles
        // and shop as the first request stored them.
        process("gameData", "request", "{\"currencies\":[{\"id\":2,\"name\":\"Gems\"}]}");

        assertEquals("{\"2\":{\"id\":2,\"name\":\"Gems\"}}", stored().getString("gameData.currencies", null));
        assertEquals("{\"7\":{\"id\":7,\"name\":\"Axe\"}}", stored().getString("gameData.items", null));
        assertEquals("{\"2\":{\"id\":2,\"name\":\"Pack\"}}", stored().getString("gameData.bundles", null));
        assertEquals("[{\"name\":\"Main\",\"position\":0,\"entries\":[{\"bundleId\":2,\"label\":\"Best\",\"position\":1,\"properties\":{\"hot\":true}}]}]", stored().getString("gameData.shop", null));
    }

    @Test
    public void liveEventRequestNextStageAndApplyItemsAreStored() throws Exception {
        process("liveEvent", "request", "{\"id\":4}");
        // The mixed-case action NextStage still stores under liveEvent.nextStage. The final
        // request with null data keeps the earlier liveEvent value.
        process("liveEvent", "NextStage", "{\"stage\":2}");
        process("liveEvent", "applyItems", "{\"items\":[1]}");
        process("liveEvent", "request", "null");

        assertEquals("{\"id\":4}", stored().getString("liveEvent", null));
        assertEquals("{\"stage\":2}", stored().getString("liveEvent.nextStage", null));
        assertEquals("{\"items\":[1]}", stored().getString("liveEvent.appliedItems", null));
    }

    @Test
    public void liveEventNotAvailableFinishesTheWebViewAndCallsBack() throws Exception {
        // The built page is what WebViewActivity.getActivity() returns, which is how the
        // notAvailable response can reach and finish it.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", "http://live.example")).setup().get();
        assertEquals(page, WebViewActivity.getActivity());

        process("liveEvent", "notAvailable", "{}");

        assertTrue(page.isFinishing());
        assertEquals("[liveEventNotAvailable]", callbacks.toString());
    }

    @Test
    public void liveEventNotAvailableWithoutAWebViewStillCallsBack() throws Exception {
        // Destroying the page leaves getActivity() null, so nothing is finished. The lowercase
        // action notavailable still triggers the callback.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent()).setup().destroy().get();
        assertNull(WebViewActivity.getActivity());
        process("liveEvent", "notavailable", "{}");
        assertFalse(page.isFinishing());
        assertEquals("[liveEventNotAvailable]", callbacks.toString());
    }
}
