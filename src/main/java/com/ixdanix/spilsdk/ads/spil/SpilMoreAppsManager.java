/*
 * Opens the more apps page sent by the backend. With no url it reports through the SDK's ad
 * callbacks that no "moreApps" ad is available; otherwise it starts WebViewActivity with the url
 * as its "url" extra.
 */
package com.ixdanix.spilsdk.ads.spil;

import android.content.Context;
import android.content.Intent;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.models.ads.spil.SpilMoreAppsObject;
import com.ixdanix.spilsdk.web.WebViewActivity;

public class SpilMoreAppsManager {

    private static SpilMoreAppsManager instance;

    public static synchronized SpilMoreAppsManager getInstance() {
        if (instance == null) {
            instance = new SpilMoreAppsManager();
        }
        return instance;
    }

    /**
     * Opens the more apps page; without a url there is no page to show.
     */
    public void processSpilMoreApps(Context context, SpilMoreAppsObject spilMoreAppsObject) {
        if (spilMoreAppsObject.url == null) {
            SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable("moreApps");
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", spilMoreAppsObject.url);
        // The context passed in may not be an activity, and Android starts an activity from a
        // non-activity context only when NEW_TASK is set.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
