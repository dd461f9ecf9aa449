package analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for an analytics SDK's install-referrer receiver, which can't be had here: it logs the
 * referrer that ReferrerReceiver hands on.
 */
public final class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("InstallReferrerReceiver", "referrer: " + intent.getStringExtra("referrer"));
    }
}
