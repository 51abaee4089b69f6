package com.ixdanix.spilsdk.models.ads.dfp;

import java.util.HashMap;

/**
 * The mediation networks under the DFP provider, each network's name to its settings.
 */
public class DFPMediationNetworks extends HashMap<String, Object> {
}
