package ads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for an ad network's interstitial, which can't be had here: showing one only logs it.
 */
public final class InterstitialAd {
    private InterstitialAd() {}

    public static void show(Activity activity) {
        Log.d("InterstitialAd", "interstitial shown over " + activity.getClass().getSimpleName());
    }
}
