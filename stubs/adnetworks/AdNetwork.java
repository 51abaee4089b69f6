package adnetworks;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad networks' SDKs (AdMob, DFP, Chartboost), which are not served here. It
 * receives the ad units the SDK starts and the ads it asks to show, logs them and keeps them.
 */
public class AdNetwork {

    public static final List<String> started = new ArrayList<>();
    public static final List<String> shown = new ArrayList<>();

    public static void start(String provider, String adType, String adUnitId, Map<String, String> customTargeting) {
        String unit = provider + (adType == null ? "" : " " + adType) + ": " + adUnitId + (customTargeting == null ? "" : " " + customTargeting);
        Log.i("AdNetwork", "started " + unit);
        started.add(unit);
    }

    public static void show(String provider, String adType, String adUnitId) {
        String ad = provider + " " + adType + ": " + adUnitId;
        Log.i("AdNetwork", "showing " + ad);
        shown.add(ad);
    }
}
