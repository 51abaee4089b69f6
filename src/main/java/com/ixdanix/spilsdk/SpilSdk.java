/*
 * Holds the SDK's shared state: the application context, the preferences file the managers write
 * into, the callback objects the game can replace, and the map of started ad units. The start
 * methods record a unit under its key and pass it to AdNetwork.start. requestAd later looks the
 * unit up by the same key and either shows it through AdNetwork.show or reports through the ad
 * callbacks that no ad is available, so a unit must be started before it can be shown.
 */
package com.ixdanix.spilsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdanix.spilsdk.ads.AdCallbacks;
import com.ixdanix.spilsdk.live.LiveEventCallbacks;
import com.ixdanix.spilsdk.models.ads.admob.AdMobMediationNetworks;
import com.ixdanix.spilsdk.models.ads.dfp.DFPMediationNetworks;
import com.ixdanix.spilsdk.userdata.UserDataCallbacks;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.HashMap;
import java.util.Map;

import adnetworks.AdNetwork;

public class SpilSdk {

    private static SpilSdk instance;

    private final Context context;
    /**
     * Each callback field begins as the logging default and is swapped by its setter. Callers
     * fetch it through the getter at call time, so a replacement applies from the next event on.
     */
    private UserDataCallbacks userDataCallbacks = new UserDataCallbacks();
    private LiveEventCallbacks liveEventCallbacks = new LiveEventCallbacks();
    private AdCallbacks adCallbacks = new AdCallbacks();

    /**
     * Started ad units, keyed by provider and ad type ("AdMob/banner"); Chartboost is keyed by
     * provider alone, as its app id serves every ad type.
     */
    private final Map<String, String> adUnits = new HashMap<>();

    private SpilSdk(Context context) {
        // Only the application context is kept, so the singleton never holds on to an activity it
        // was handed.
        this.context = context.getApplicationContext();
    }

    public static synchronized SpilSdk getInstance(Context context) {
        if (instance == null) {
            // Created by the first caller only; contexts passed in on later calls are ignored.
            instance = new SpilSdk(context);
        }
        return instance;
    }

    /**
     * The SDK's SharedPreferences, where the managers keep what they receive.
     */
    public SharedPreferences getPreferences() {
        // Looked up by name on each call rather than cached, and every manager reads and writes
        // this same file.
        return context.getSharedPreferences("spilsdk", Context.MODE_PRIVATE);
    }

    public UserDataCallbacks getUserDataCallbacks() {
        return userDataCallbacks;
    }

    public void setUserDataCallbacks(UserDataCallbacks userDataCallbacks) {
        this.userDataCallbacks = userDataCallbacks;
    }

    public LiveEventCallbacks getLiveEventCallbacks() {
        return liveEventCallbacks;
    }

    public void setLiveEventCallbacks(LiveEventCallbacks liveEventCallbacks) {
        this.liveEventCallbacks = liveEventCallbacks;
    }

    public AdCallbacks getAdCallbacks() {
        return adCallbacks;
    }

    public void setAdCallbacks(AdCallbacks adCallbacks) {
        this.adCallbacks = adCallbacks;
    }

    public void startAdMob(String appId, String adUnitId, String adType, Map<String, String> customTargeting, AdMobMediationNetworks adMobMediationNetworks) {
        LoggingUtil.d("Starting AdMob " + adType + " for app " + appId);
        startAdUnit("AdMob", adType, adUnitId, customTargeting);
    }

    public void startDFP(String adUnitId, String adType, Map<String, String> customTargeting, DFPMediationNetworks dfpMediationNetworks) {
        startAdUnit("DFP", adType, adUnitId, customTargeting);
    }

    public void setupChartBoost(String appId, String appSignature) {
        startAdUnit("ChartBoost", null, appId, null);
    }

    private void startAdUnit(String provider, String adType, String adUnitId, Map<String, String> customTargeting) {
        // A null adType keys the unit by provider alone. A second start for the same key replaces
        // the first: two AdMob banner starts leave only the later id under "AdMob/banner".
        adUnits.put(adType == null ? provider : provider + "/" + adType, adUnitId);
        AdNetwork.start(provider, adType, adUnitId, customTargeting);
    }

    /**
     * Shows an ad of the given type through a unit started for the provider, else reports that
     * no ad is available.
     */
    public void requestAd(String provider, String adType) {
        // A provider-only key wins over the typed key, so after setupChartBoost any ad type for
        // "ChartBoost" resolves to its app id. Otherwise "AdMob" with "interstitial" reads
        // "AdMob/interstitial".
        String adUnitId = adUnits.containsKey(provider) ? adUnits.get(provider) : adUnits.get(provider + "/" + adType);
        if (adUnitId == null) {
            getAdCallbacks().AdNotAvailable(adType);
            return;
        }
        AdNetwork.show(provider, adType, adUnitId);
    }
}
