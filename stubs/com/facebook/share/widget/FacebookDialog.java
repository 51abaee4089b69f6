package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

/**
 * Stand-in for the Facebook SDK, which is a sign-in service served only as AARs that need the
 * Facebook app or web login. What the three dialogs share: show starts the dialog
 * screen for result, and the registered callback gets the result built from the shown content
 * and the result's data.
 */
public abstract class FacebookDialog<CONTENT, RESULT> {

    private final Activity activity;
    private final int requestCode;
    private CONTENT content;

    FacebookDialog(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    abstract RESULT result(CONTENT content, Intent data);

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        callbackManager.registerCallback(requestCode, new CallbackManager.ResultCallback() {
            public void onActivityResult(int resultCode, Intent data) {
                FacebookActivity.deliver(resultCode, data, callback, resultCode == Activity.RESULT_OK ? result(content, data) : null);
            }
        });
    }

    public boolean canShow(CONTENT content) {
        return true;
    }

    public void show(CONTENT content) {
        this.content = content;
        FacebookActivity.startForResult(activity, requestCode, new Intent().putExtra("dialog", getClass().getSimpleName()));
    }
}
