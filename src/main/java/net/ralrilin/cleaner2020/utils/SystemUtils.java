/*
 * Switches Wi-Fi and Bluetooth on or off and sets a manual screen brightness, through one shared
 * instance. The radio methods act only when the current state differs from the wanted one, so
 * repeated calls do nothing. Brightness on API 23 and above requires the app to be allowed to
 * write system settings; without it the call opens the system page where the user can grant it and
 * leaves brightness unchanged, so the caller has to call again after the grant.
 */
package net.ralrilin.cleaner2020.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RequiresApi;

import org.jetbrains.annotations.NotNull;

public final class SystemUtils {
    public static final SystemUtils INSTANCE = new SystemUtils();

    private SystemUtils() {}

    public final void disableWiFi(@NotNull Context context) {
        // The application context is used to look up the Wi-Fi service; a null result means the
        // service is not available and the call does nothing.
        Object wifi = context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            WifiManager manager = (WifiManager) wifi;
            if (manager.isWifiEnabled()) {
                manager.setWifiEnabled(false);
            }
        }
    }

    public final void enableWiFi(@NotNull Context context) {
        Object wifi = context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            WifiManager manager = (WifiManager) wifi;
            if (!manager.isWifiEnabled()) {
                manager.setWifiEnabled(true);
            }
        }
    }

    /**
     * value is written straight into the system brightness setting, which takes 0 to 255.
     */
    public final void changeScreenBright(@NotNull Context context, int value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                changeWriteSettingsPermission(context);
            } else changeScreenBrightness(context, value);
        } else changeScreenBrightness(context, value);
    }

    public final void enableBluetooth() {
        // getDefaultAdapter returns null on a device with no Bluetooth hardware, which the check
        // turns into a no-op.
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        if (bluetooth != null && !bluetooth.isEnabled()) {
            bluetooth.enable();
        }
    }

    public final void disableBluetooth() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        if (bluetooth != null && bluetooth.isEnabled()) {
            bluetooth.disable();
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private final boolean hasWriteSettingsPermission(Context ctx) {
        return Settings.System.canWrite(ctx);
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private final void changeWriteSettingsPermission(Context ctx) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        ctx.startActivity(intent);
    }

    private final void changeScreenBrightness(Context context, int value) {
        // Automatic mode is switched off first, since while it is on the system keeps adjusting
        // brightness itself and the value written next would not hold.
        Settings.System.putInt(
                context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
        );

        Settings.System.putInt(
                context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
    }
}
