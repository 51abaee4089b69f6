/*
 * One asset bundle as Gson reads and writes it: name, type, url and end date.
 */
package com.ixdanix.spilsdk.models.assetbundles;

public class AssetBundle {
    public String name;
    public String type;
    public String url;
    public long endDate;
}
