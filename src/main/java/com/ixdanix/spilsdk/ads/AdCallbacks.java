package com.ixdanix.spilsdk.ads;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * The game's ad callbacks. These log; the game hands in its own through SpilSdk.setAdCallbacks.
 */
public class AdCallbacks {

    public void AdNotAvailable(String adType) {
        LoggingUtil.d("Ad not available: " + adType);
    }
}
