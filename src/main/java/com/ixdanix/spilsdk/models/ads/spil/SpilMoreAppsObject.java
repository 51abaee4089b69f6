/*
 * Holds the more apps page url and extra data; a null url means there is no page.
 */
package com.ixdanix.spilsdk.models.ads.spil;

import org.json.JSONObject;

public class SpilMoreAppsObject {
    public String url;
    public JSONObject data;
}
