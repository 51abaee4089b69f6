/*
 * Runs each canned backend response, in order, through ResponseEvent.build and then the built
 * event's processData on a Robolectric application context. Before that, it replaces the SDK's ad
 * and live event callbacks with ones that print. Because SpilSdk.getInstance hands back one shared
 * instance, callbacks set here are the ones that requestAd and the managers reach later. After the
 * loop it prints every entry in the SDK's "spilsdk" preferences and AdNetwork's started and shown
 * records, so one run shows what each response type left behind.
 */
package com.ixdanix.spilsdk;

import android.app.Application;

import com.ixdanix.spilsdk.ads.AdCallbacks;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.live.LiveEventCallbacks;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adnetworks.AdNetwork;

/**
 * Feeds backend responses of each type through the SDK, as the game's backend would, and prints
 * what the SDK stored, the ad units it started and the callbacks it fired.
 * Run: mvn test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /**
     * The order matters. The advertisement init comes before both show requests, because requestAd
     * finds only units already placed in SpilSdk's map. The second show names DFP, which the
     * init's providers do not list. The last two responses carry empty data.
     */
    private static final String[] RESPONSES = {
            "{\"name\":\"requestConfig\",\"type\":\"config\",\"action\":\"request\",\"data\":{\"difficulty\":\"hard\",\"lives\":3}}",
            "{\"name\":\"requestGameData\",\"type\":\"gameData\",\"action\":\"request\",\"data\":{\"currencies\":[{\"id\":1,\"name\":\"Gold\"}],\"items\":[{\"id\":10,\"name\":\"Shield\",\"properties\":{\"armor\":5}}],\"bundles\":[{\"id\":20,\"name\":\"Starter\"}],\"shop\":[{\"name\":\"Offers\",\"position\":0,\"entries\":[{\"bundleId\":20,\"label\":\"New\",\"position\":0}]}]}}",
            "{\"name\":\"requestAssetBundles\",\"type\":\"assetBundles\",\"action\":\"request\",\"data\":{\"assetBundles\":[{\"name\":\"winter\",\"type\":\"theme\",\"url\":\"http://cdn.example/winter\",\"endDate\":1893456000}]}}",
            "{\"name\":\"requestLiveEvent\",\"type\":\"liveEvent\",\"action\":\"request\",\"data\":{\"liveEventId\":5,\"stage\":1}}",
            "{\"name\":\"advanceToNextStage\",\"type\":\"liveEvent\",\"action\":\"nextStage\",\"data\":{\"stage\":2}}",
            "{\"name\":\"advertisementInit\",\"type\":\"advertisement\",\"action\":\"init\",\"data\":{\"providers\":{\"AdMob\":{\"appId\":\"admob-app\",\"banner\":{\"adUnitId\":\"admob-banner\"},\"interstitial\":{\"adUnitId\":\"admob-interstitial\",\"targeting\":{\"level\":\"5\"}}},\"Chartboost\":{\"appId\":\"cb-app\",\"appSignature\":\"cb-signature\"}}}}",
            "{\"name\":\"show\",\"type\":\"advertisement\",\"action\":\"show\",\"data\":{\"provider\":\"AdMob\",\"adType\":\"interstitial\"}}",
            "{\"name\":\"show\",\"type\":\"advertisement\",\"action\":\"show\",\"data\":{\"provider\":\"DFP\",\"adType\":\"rewardVideo\"}}",
            "{\"name\":\"requestMoreApps\",\"type\":\"moreApps\",\"action\":\"request\",\"data\":{}}",
            "{\"name\":\"liveEventNotAvailable\",\"type\":\"liveEvent\",\"action\":\"notAvailable\",\"data\":{}}"
    };

    @Test
    public void run() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // SpilSdk keeps the context from whichever getInstance call comes first, and here that is
        // this one.
        SpilSdk sdk = SpilSdk.getInstance(context);
        // Set before the loop so that any AdNotAvailable fired while a response is processed
        // prints here instead of only being logged.
        sdk.setAdCallbacks(new AdCallbacks() {
            @Override
            public void AdNotAvailable(String adType) {
                System.out.println("callback: AdNotAvailable(" + adType + ")");
            }
        });
        sdk.setLiveEventCallbacks(new LiveEventCallbacks() {
            @Override
            public void liveEventNotAvailable() {
                System.out.println("callback: liveEventNotAvailable()");
            }
        });

        // Each response is parsed and dispatched by its type. The printed class name shows which
        // event build chose, and a type that build does not know prints as ResponseEvent.
        for (String response : RESPONSES) {
            ResponseEvent event = ResponseEvent.build(response);
            System.out.println("response " + event.getType() + "/" + event.getAction() + " -> " + event.getClass().getSimpleName());
            event.processData(context);
        }

        System.out.println("\nstored:");
        // Prints whatever keys the managers wrote, each value as it was stored.
        for (Map.Entry<String, ?> entry : sdk.getPreferences().getAll().entrySet()) {
            System.out.println("  " + entry.getKey() + " = " + entry.getValue());
        }
        System.out.println("ad units started: " + AdNetwork.started);
        System.out.println("ads shown: " + AdNetwork.shown);
    }
}
