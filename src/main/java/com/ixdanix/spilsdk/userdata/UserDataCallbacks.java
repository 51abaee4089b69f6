package com.ixdanix.spilsdk.userdata;

import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONObject;

/**
 * The game's user data callbacks. These log; the game hands in its own through
 * SpilSdk.setUserDataCallbacks.
 */
public class UserDataCallbacks {

    public void userDataError(ErrorCodes errorCode) {
        LoggingUtil.d("User data error: " + errorCode);
    }

    public void userDataMergeFailed(JSONObject mergeData, String mergeType) {
        LoggingUtil.d("User data merge failed (" + mergeType + "): " + mergeData);
    }
}
