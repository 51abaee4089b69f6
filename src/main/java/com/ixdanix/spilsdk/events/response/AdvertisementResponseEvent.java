/*
 * Turns an advertisement response into per-network ad settings, then drives the SDK's ad setup or
 * ad request with them. The constructor parses once. For an init action it reads ad unit ids,
 * targeting maps and mediation settings for AdMob, DFP and Chartboost into three nullable fields,
 * and for a show action it records the ad type of the single named provider. processData then
 * reads those same fields: init starts each network for every ad unit id found, and show asks the
 * SDK for an ad from the first non-null provider. Both methods compare action names after
 * lower-casing and trimming.
 */
package com.ixdanix.spilsdk.events.response;

import android.content.Context;

import com.google.gson.Gson;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.models.ads.admob.AdMobMediationNetworks;
import com.ixdanix.spilsdk.models.ads.admob.AdMobObject;
import com.ixdanix.spilsdk.models.ads.chartboost.ChartBoostObject;
import com.ixdanix.spilsdk.models.ads.dfp.DFPMediationNetworks;
import com.ixdanix.spilsdk.models.ads.dfp.DFPObject;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * @hide
 */
public class AdvertisementResponseEvent extends ResponseEvent {

    // Our data
    private AdMobObject adMobObject = null;
    /**
     * Like adMobObject, each of these stays null unless the constructor parses its provider, and
     * processData treats null as the provider being absent.
     */
    private DFPObject dfpObject = null;
    private ChartBoostObject chartBoostObject = null;

    /**
     * @hide
     *
     * Constructor
     *
     * @param responseEvent
     */
    AdvertisementResponseEvent(ResponseEvent responseEvent) {

        // For "init", ad unit ids are collected for every provider present. For "show", the ad
        // type of one provider is recorded. Any thrown exception is printed and swallowed. The
        // name, type, action and responseData are copied first, so they are kept; unparsed
        // providers stay null.
        LoggingUtil.v("Called AdvertisementResponseEvent.constructor(ResponseEvent responseEvent)");

        // Providers are read in the order AdMob, DFP, Chartboost inside one try, so a missing
        // required key stops everything after it. An AdMob block without appId throws at getString
        // and leaves dfpObject and chartBoostObject null, even if their data is valid.
        try {
            // Set the data
            setName(responseEvent.getName());
            setType(responseEvent.getType());
            setAction(responseEvent.getAction());
            this.responseData = responseEvent.responseData;

            // Initialize
            if (responseEvent.getAction().toLowerCase().trim().equals("init")) {

                // Get JSONObject with Provider Data
                JSONObject providerData = responseEvent.responseData.getJSONObject("providers");

                // Provider keys are matched case-sensitively here, unlike the action and the show
                // provider name.
                if (providerData.has("AdMob")) {

                    // Get appId
                    String appId = providerData.getJSONObject("AdMob").getString("appId");

                    // Get all needed Banner data
                    String bannerAdUnitId = null;
                    if (providerData.getJSONObject("AdMob").has("banner")) {
                        JSONObject bannerData = providerData.getJSONObject("AdMob").getJSONObject("banner");
                        // Inside a format block that is present, adUnitId is required.
                        bannerAdUnitId = bannerData.getString("adUnitId");
                    }

                    // Get all needed Interstitial data
                    String interstitialAdUnitId = null;
                    Map<String, String> interstitialCustomTargeting = null;
                    if (providerData.getJSONObject("AdMob").has("interstitial")) {
                        JSONObject interstitialData = providerData.getJSONObject("AdMob").getJSONObject("interstitial");
                        interstitialAdUnitId = interstitialData.getString("adUnitId");

                        // Get Custom Targeting for this Interstitial
                        if (providerData.getJSONObject("AdMob").getJSONObject("interstitial").has("targeting")) {
                            // The map is created only when a targeting object exists, so null
                            // means no targeting rather than an empty map.
                            interstitialCustomTargeting = new HashMap<>();
                            JSONObject targetingData = providerData.getJSONObject("AdMob").getJSONObject("interstitial").getJSONObject("targeting");
                            Iterator<String> targetingKeys = targetingData.keys();
                            // Every key of the targeting object becomes one map entry, with its
                            // value read as a string; {"age":"12","genre":"puzzle"} gives two
                            // entries.
                            while (targetingKeys.hasNext()) {
                                String key = targetingKeys.next();
                                interstitialCustomTargeting.put(key, targetingData.getString(key));
                            }
                        }

                    }

                    // Get all needed Reward Video data
                    String rewardVideoAdUnitId = null;
                    Map<String, String> rewardVideoCustomTargeting = null;
                    if (providerData.getJSONObject("AdMob").has("rewardVideo")) {
                        JSONObject rewardVideoData = providerData.getJSONObject("AdMob").getJSONObject("rewardVideo");
                        rewardVideoAdUnitId = rewardVideoData.getString("adUnitId");

                        // Get Custom Targeting for this Reward Video
                        if (providerData.getJSONObject("AdMob").getJSONObject("rewardVideo").has("targeting")) {
                            rewardVideoCustomTargeting = new HashMap<>();
                            JSONObject targetingData = providerData.getJSONObject("AdMob").getJSONObject("rewardVideo").getJSONObject("targeting");
                            Iterator<String> targetingKeys = targetingData.keys();
                            while (targetingKeys.hasNext()) {
                                String key = targetingKeys.next();
                                rewardVideoCustomTargeting.put(key, targetingData.getString(key));
                            }
                        }
                    }

                    // Do we have Mediation Network Information
                    AdMobMediationNetworks adMobMediationNetworks = null;
                    if (providerData.getJSONObject("AdMob").has("mediationNetworks")) {
                        Gson gson = new Gson();
                        // The mediation object is turned back into text and mapped by Gson onto
                        // AdMobMediationNetworks, which fills only the fields whose names match
                        // keys in that JSON.
                        adMobMediationNetworks = gson.fromJson(providerData.getJSONObject("AdMob").getJSONObject("mediationNetworks").toString(), AdMobMediationNetworks.class);
                    }

                    // Create Object
                    adMobObject = new AdMobObject(appId, bannerAdUnitId, interstitialAdUnitId, rewardVideoAdUnitId, null, interstitialCustomTargeting, rewardVideoCustomTargeting, adMobMediationNetworks);

                }

                // DFP has no appId, so a DFP block with none of the three formats still yields a
                // DFPObject with all ids null, and nothing is started for it.
                if (providerData.has("DFP")) {

                    // Get all needed data
                    String bannerAdUnitId = null;
                    if (providerData.getJSONObject("DFP").has("banner")) {
                        JSONObject bannerData = providerData.getJSONObject("DFP").getJSONObject("banner");
                        bannerAdUnitId = bannerData.getString("adUnitId");
                    }

                    // Get all needed Interstitial data
                    String interstitialAdUnitId = null;
                    Map<String, String> interstitialCustomTargeting = null;
                    if (providerData.getJSONObject("DFP").has("interstitial")) {
                        JSONObject interstitialData = providerData.getJSONObject("DFP").getJSONObject("interstitial");
                        interstitialAdUnitId = interstitialData.getString("adUnitId");

                        // Get Custom Targeting for this Interstitial
                        if (providerData.getJSONObject("DFP").getJSONObject("interstitial").has("targeting")) {
                            interstitialCustomTargeting = new HashMap<>();
                            JSONObject targetingData = providerData.getJSONObject("DFP").getJSONObject("interstitial").getJSONObject("targeting");
                            Iterator<String> targetingKeys = targetingData.keys();
                            while (targetingKeys.hasNext()) {
                                String key = targetingKeys.next();
                                interstitialCustomTargeting.put(key, targetingData.getString(key));
                            }
                        }
                    }

                    // Get all needed Reward Video data
                    String rewardAdUnitId = null;
                    Map<String, String> rewardCustomTargeting = null;
                    if (providerData.getJSONObject("DFP").has("rewardVideo")) {
                        JSONObject rewardVideoData = providerData.getJSONObject("DFP").getJSONObject("rewardVideo");
                        rewardAdUnitId = rewardVideoData.getString("adUnitId");

                        // Get Custom Targeting for this Reward Video
                        if (providerData.getJSONObject("DFP").getJSONObject("rewardVideo").has("targeting")) {
                            rewardCustomTargeting = new HashMap<>();
                            JSONObject targetingData = providerData.getJSONObject("DFP").getJSONObject("rewardVideo").getJSONObject("targeting");
                            Iterator<String> targetingKeys = targetingData.keys();
                            while (targetingKeys.hasNext()) {
                                String key = targetingKeys.next();
                                rewardCustomTargeting.put(key, targetingData.getString(key));
                            }
                        }
                    }

                    // Do we have Mediation Network Information
                    DFPMediationNetworks dfpMediationNetworks = null;
                    if (providerData.getJSONObject("DFP").has("mediationNetworks")) {
                        Gson gson = new Gson();
                        dfpMediationNetworks = gson.fromJson(providerData.getJSONObject("DFP").getJSONObject("mediationNetworks").toString(), DFPMediationNetworks.class);
                    }

                    // Create Object
                    dfpObject = new DFPObject(bannerAdUnitId, interstitialAdUnitId, rewardAdUnitId, null, interstitialCustomTargeting, rewardCustomTargeting, dfpMediationNetworks);

                }

                // Both spellings of the key are accepted; when both are present, only "Chartboost"
                // is read.
                if (providerData.has("Chartboost")) {
                    // Get all needed data
                    String appId = providerData.getJSONObject("Chartboost").getString("appId");
                    // appId and appSignature are both required. The init object gets an empty ad
                    // type and no parental gate, because those values belong to show.
                    String appSignature = providerData.getJSONObject("Chartboost").getString("appSignature");

                    // Create Object
                    chartBoostObject = new ChartBoostObject(appId, appSignature, "", false);
                } else if (providerData.has("ChartBoost")) {
                    // Get all needed data
                    String appId = providerData.getJSONObject("ChartBoost").getString("appId");
                    String appSignature = providerData.getJSONObject("ChartBoost").getString("appSignature");

                    // Create Object
                    chartBoostObject = new ChartBoostObject(appId, appSignature, "", false);
                }
            } else if (responseEvent.getAction().toLowerCase().trim().equals("show")) {
                // The provider name is normalised, so "AdMob", "DFP" or "ChartBoost" match their
                // lower-case cases. A missing provider key throws and is caught, and an unknown
                // name creates no object; in both cases processData requests nothing.
                switch (responseEvent.responseData.getString("provider").toLowerCase().trim()) {
                    case "admob":
                        // Fetch all needed data
                        String adType = responseEvent.responseData.getString("adType");

                        // Create Object
                        adMobObject = new AdMobObject(null, null, null, null, adType, null, null, null);
                        break;
                    case "dfp":
                        // Fetch all needed data
                        String adTypeDFP = responseEvent.responseData.getString("adType");

                        // Create Object
                        dfpObject = new DFPObject(null, null, null, adTypeDFP, null, null, null);
                        break;
                    case "chartboost":
                        // Fetch all needed data
                        String adTypeChartBoost = responseEvent.responseData.getString("adType");
                        // parentalGate defaults to false when the response omits it.
                        boolean parentalGate = false;
                        if (responseEvent.responseData.has("parentalGate")) {
                            parentalGate = responseEvent.responseData.getBoolean("parentalGate");
                        }

                        // Create Object
                        chartBoostObject = new ChartBoostObject(null, null, adTypeChartBoost, parentalGate);
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for AdvertisementResponseEvent");

        // What are we going to do with this data
        switch (getAction().toLowerCase().trim()) {
            case "init":

                // A provider object that has no ad unit ids makes no start call.
                if (adMobObject != null) {
                    // One start call is made for each ad unit id present, tagged with its format.
                    // An AdMob block with banner and rewardVideo ids gives two startAdMob calls,
                    // "banner" then "rewardVideo", which share appId and the mediation settings.
                    if(adMobObject.bannerAdUnitId != null) {
                        // Call startAdMob to setup Banner Adunit Id
                        SpilSdk.getInstance(context).startAdMob(adMobObject.appId, adMobObject.bannerAdUnitId, "banner", adMobObject.interstitialCustomTargeting, adMobObject.adMobMediationNetworks);
                    }

                    if(adMobObject.interstitialAdUnitId != null){
                        // Call startAdMob to setup Interstitial Adunit Id
                        SpilSdk.getInstance(context).startAdMob(adMobObject.appId, adMobObject.interstitialAdUnitId, "interstitial", adMobObject.interstitialCustomTargeting, adMobObject.adMobMediationNetworks);
                    }

                    if(adMobObject.rewardVideoAdUnitId != null){
                        // Call startAdMob to setup Reward Video Adunit Id
                        SpilSdk.getInstance(context).startAdMob(adMobObject.appId, adMobObject.rewardVideoAdUnitId, "rewardVideo", adMobObject.rewardVideoCustomTargeting, adMobObject.adMobMediationNetworks);
                    }
                }

                if (dfpObject != null) {
                    if(dfpObject.bannerAdUnitId != null) {
                        // Call startDFP to setup Banner Adunit Id
                        SpilSdk.getInstance(context).startDFP(dfpObject.bannerAdUnitId, "banner", dfpObject.interstitialCustomTargeting, dfpObject.dfpMediationNetworks);
                    }

                    if(dfpObject.interstitialAdUnitId != null){
                        // Call startDFP to setup Interstitial Adunit Id
                        SpilSdk.getInstance(context).startDFP(dfpObject.interstitialAdUnitId, "interstitial", dfpObject.interstitialCustomTargeting, dfpObject.dfpMediationNetworks);
                    }

                    if(dfpObject.rewardVideoAdUnitId != null) {
                        // Call startDFP to setup Reward Video Adunit Id
                        SpilSdk.getInstance(context).startDFP(dfpObject.rewardVideoAdUnitId, "rewardVideo", dfpObject.rewardVideoCustomTargeting, dfpObject.dfpMediationNetworks);
                    }
                }

                // Chartboost is set up only with appId and appSignature, with no per-format calls.
                if (chartBoostObject != null) {
                    // Call setupChartBoost to setup AppId & AppSignature
                    SpilSdk.getInstance(context).setupChartBoost(chartBoostObject.appId, chartBoostObject.appSignature);
                }

                break;
            case "show":
                // Providers are checked in the order AdMob, DFP, Chartboost. The show branch of
                // the constructor fills at most one object, so at most one ad is requested.
                if(adMobObject != null){
                    // The provider names passed to requestAd have fixed casing, whatever spelling
                    // the response used.
                    SpilSdk.getInstance(context).requestAd("AdMob", adMobObject.adType);
                } else if (dfpObject != null){
                    SpilSdk.getInstance(context).requestAd("DFP", dfpObject.adType);
                } else if (chartBoostObject != null) {
                    // Call requestAd with AdType object.adType
                    SpilSdk.getInstance(context).requestAd("ChartBoost", chartBoostObject.adType);
                }
                break;
        }
    }

}
