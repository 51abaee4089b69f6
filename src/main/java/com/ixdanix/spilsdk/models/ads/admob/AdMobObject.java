/*
 * Carries one AdMob setup: the app id, an ad unit id for each of banner, interstitial and reward
 * video, the requested ad type, custom targeting for the interstitial and reward video units, and
 * the mediation networks.
 */
package com.ixdanix.spilsdk.models.ads.admob;

import java.util.Map;

public class AdMobObject {
    public String appId;
    public String bannerAdUnitId;
    public String interstitialAdUnitId;
    public String rewardVideoAdUnitId;
    public String adType;
    public Map<String, String> interstitialCustomTargeting;
    public Map<String, String> rewardVideoCustomTargeting;
    public AdMobMediationNetworks adMobMediationNetworks;

    /**
     * Stores the references it is given, so the targeting maps and the networks stay shared with
     * the caller.
     */
    public AdMobObject(String appId, String bannerAdUnitId, String interstitialAdUnitId, String rewardVideoAdUnitId, String adType, Map<String, String> interstitialCustomTargeting, Map<String, String> rewardVideoCustomTargeting, AdMobMediationNetworks adMobMediationNetworks) {
        this.appId = appId;
        this.bannerAdUnitId = bannerAdUnitId;
        this.interstitialAdUnitId = interstitialAdUnitId;
        this.rewardVideoAdUnitId = rewardVideoAdUnitId;
        this.adType = adType;
        this.interstitialCustomTargeting = interstitialCustomTargeting;
        this.rewardVideoCustomTargeting = rewardVideoCustomTargeting;
        this.adMobMediationNetworks = adMobMediationNetworks;
    }
}
