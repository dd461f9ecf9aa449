/*
 * Handles the install-referrer broadcast and passes it on to other receivers listed in this
 * component's manifest meta-data. It first rewrites a referrer whose third character is an
 * underscore into utm_source form. It then creates each listed class by name and calls its
 * onReceive with the same context and intent. Any exception is caught and logged, which stops the
 * forwarding.
 */
package net.ralrilin.cleaner2020.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;

import org.jetbrains.annotations.Nullable;

public final class ReferrerReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(@Nullable Context context, @Nullable Intent intent) {
    Bundle metaData = null;
    String referrer = null;
    // Any other action, or a null intent, is ignored.
    if (!"com.android.vending.INSTALL_REFERRER".equals(intent != null ? intent.getAction() : null)) {
      return;
    }
    if (context == null) {
      return;
    }
    try { PackageManager packageManager = context.getPackageManager();
      if (packageManager != null) { ActivityInfo ai = packageManager.getReceiverInfo(new ComponentName(context, "net.ralrilin.cleaner2020.receivers.ReferrerReceiver"), PackageManager.GET_META_DATA);
        if (ai != null) {
          metaData = ai.metaData;
        }
        if (intent != null) {
          referrer = intent.getStringExtra("referrer");
        }
        // Example: ab_xyz becomes utm_source=ab_xyz; a value of two characters or fewer, or one
        // without '_' at index 2, is passed on unchanged.
        if (!TextUtils.isEmpty(referrer) && referrer.length() > 2 && referrer.charAt(2) == '_') {
          intent.putExtra("referrer", "utm_source=" + referrer);
        }
        // Forward the broadcast to every receiver class listed in the meta-data
        Iterator keys = metaData.keySet().iterator();
        while (keys.hasNext()) {
          String key = (String)keys.next();
          String s = metaData.getString(key);
          // Each value has to be a fully qualified BroadcastReceiver class with a no-argument
          // constructor; otherwise the exception ends the loop and later entries are skipped.
          Class receiverClass = Class.forName(s);
          Object receiver = receiverClass.newInstance();
          if (receiver != null) {
            ((BroadcastReceiver)receiver).onReceive(context, intent);
            Log.d("ReferrerReceiver", key + " => " + s);
          }
        }
      }

    } catch (Throwable e) {
      Log.d("ReferrerReceiver", Log.getStackTraceString(e));
    }

  }
}
