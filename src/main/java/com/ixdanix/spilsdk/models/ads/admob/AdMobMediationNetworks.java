package com.ixdanix.spilsdk.models.ads.admob;

import java.util.HashMap;

/**
 * The mediation networks under the AdMob provider, each network's name to its settings.
 */
public class AdMobMediationNetworks extends HashMap<String, Object> {
}
