/*
 * Carries one Chartboost setup: app id, app signature, requested ad type and a parental gate flag.
 */
package com.ixdanix.spilsdk.models.ads.chartboost;

public class ChartBoostObject {
    public String appId;
    public String appSignature;
    public String adType;
    public boolean parentalGate;

    public ChartBoostObject(String appId, String appSignature, String adType, boolean parentalGate) {
        this.appId = appId;
        this.appSignature = appSignature;
        this.adType = adType;
        this.parentalGate = parentalGate;
    }
}
