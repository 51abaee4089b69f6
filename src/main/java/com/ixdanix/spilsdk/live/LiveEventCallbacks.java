package com.ixdanix.spilsdk.live;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * The game's live event callbacks. These log; the game hands in its own through
 * SpilSdk.setLiveEventCallbacks.
 */
public class LiveEventCallbacks {

    public void liveEventNotAvailable() {
        LoggingUtil.d("Live event not available");
    }
}
