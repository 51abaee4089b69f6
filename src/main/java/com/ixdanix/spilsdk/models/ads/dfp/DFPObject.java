/*
 * Carries one DFP setup, shaped like AdMobObject but without an app id: an ad unit id per ad type,
 * the requested type, interstitial and reward video targeting, and the mediation networks.
 */
package com.ixdanix.spilsdk.models.ads.dfp;

import java.util.Map;

public class DFPObject {
    public String bannerAdUnitId;
    public String interstitialAdUnitId;
    public String rewardVideoAdUnitId;
    public String adType;
    public Map<String, String> interstitialCustomTargeting;
    public Map<String, String> rewardVideoCustomTargeting;
    public DFPMediationNetworks dfpMediationNetworks;

    /**
     * Keeps the given references, so the maps stay shared with the caller.
     */
    public DFPObject(String bannerAdUnitId, String interstitialAdUnitId, String rewardVideoAdUnitId, String adType, Map<String, String> interstitialCustomTargeting, Map<String, String> rewardVideoCustomTargeting, DFPMediationNetworks dfpMediationNetworks) {
        this.bannerAdUnitId = bannerAdUnitId;
        this.interstitialAdUnitId = interstitialAdUnitId;
        this.rewardVideoAdUnitId = rewardVideoAdUnitId;
        this.adType = adType;
        this.interstitialCustomTargeting = interstitialCustomTargeting;
        this.rewardVideoCustomTargeting = rewardVideoCustomTargeting;
        this.dfpMediationNetworks = dfpMediationNetworks;
    }
}
