package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK, which is a sign-in service served only as AARs that need the
 * Facebook app or web login. It stands for the login and dialog screens, which the
 * user answers; leaving it cancels.
 */
public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
    }

    /**
     * Starts this screen for a login or dialog; the result the host hands back to the callback
     * manager decides how it ended.
     */
    public static void startForResult(Activity activity, int requestCode, Intent request) {
        activity.startActivityForResult(request.setClass(activity, FacebookActivity.class), requestCode);
    }

    /**
     * Calls back with the result: RESULT_OK succeeds unless its data has an "error"; anything else
     * cancels.
     */
    public static <RESULT> void deliver(int resultCode, Intent data, FacebookCallback<RESULT> callback, RESULT result) {
        if (resultCode != RESULT_OK) {
            callback.onCancel();
        } else if (data != null && data.hasExtra("error")) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
        } else {
            callback.onSuccess(result);
        }
    }
}
