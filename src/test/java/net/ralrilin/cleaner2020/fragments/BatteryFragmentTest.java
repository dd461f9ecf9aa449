/*
 * Tests the Battery screen after a sticky broadcast reports the battery at level 50 of 100. They
 * read the random figures the screen saves in app_prefs and derive the expected estimates. Normal
 * is battery_rnd × 50 minutes, and ultra and extreme each add their own figure to normal. Each
 * test presses a mode button, advances fake time past the mode's text sequence, and then checks
 * the radios, brightness, the saved battery_remained and the ad count.
 */
package net.ralrilin.cleaner2020.fragments;

import static net.ralrilin.cleaner2020.Screens.context;
import static net.ralrilin.cleaner2020.Screens.text;
import static net.ralrilin.cleaner2020.Screens.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.List;

import net.ralrilin.cleaner2020.MainActivity;
import net.ralrilin.cleaner2020.R;
import net.ralrilin.cleaner2020.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class BatteryFragmentTest {
    /**
     * The test application's WifiManager. Its state is set before start and read again after a
     * mode finishes.
     */
    private final WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);

    @Before
    public void batteryAtHalf() {
        // The broadcast is sticky, so the screen can read level 50 and scale 100 whenever it
        // registers, which gives the 50% ring.
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
    }

    @Test
    public void ultraRunsItsTextsDimsTurnsRadiosOffAndSavesItsMinutes() throws Exception {
        wifi.setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        MainActivity activity = Screens.start();
        Screens.click(activity, R.id.buttonBattery);
        // These figures are read after the screen opens, because the screen rolls and saves them.
        // With getInt's default of 0, every estimate would be 0 minutes.
        int normal = Screens.prefs().getInt("battery_rnd", 0) * 50;
        int ultra = normal + Screens.prefs().getInt("ultra_rnd", 0);
        int extreme = normal + Screens.prefs().getInt("extreme_rnd", 0);
        assertEquals(hours(normal), text(activity, R.id.textViewButtonOne));
        assertEquals(hours(ultra), text(activity, R.id.textViewButtonTwo));
        assertEquals(hours(extreme), text(activity, R.id.textViewButtonThree));
        assertEquals(hours(normal), text(activity, R.id.textViewRemainBattery));
        // Level 50 out of a scale of 100, drawn as a percentage.
        assertEquals("50%", Screens.ringText(activity));

        // The watcher is attached before the press so that every step text of the mode is
        // recorded.
        List<String> steps = Screens.textsShownBy(activity, R.id.textViewMagic);
        Screens.click(activity, R.id.buttonTwo);
        assertTrue(visible(activity, R.id.magic_container));
        // Nine seconds of fake time is enough for Ultra's four texts and its completion.
        Screens.idleSeconds(9);

        assertEquals(List.of("Lowering brightness by 80%...", "Lowering performance...",
                "Closing background apps...", "Closing system services..."), steps);
        // Unlike the next test, write-settings access is not denied here, so the new brightness
        // lands in Settings.System.
        assertEquals(25, Settings.System.getInt(context().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertFalse(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(visible(activity, R.id.magic_container));
        assertEquals(hours(ultra), text(activity, R.id.textViewRemainBattery));
        // Ultra's estimate is saved so it can be shown the next time the screen opens, as the last
        // test checks with a saved 45.
        assertEquals(ultra, Screens.prefs().getInt("battery_remained", 0));
        // One ad is shown per completed mode.
        assertEquals(1, Screens.adsShown());
    }

    @Test
    public void normalWithoutWriteSettingsAsksForItAndTurnsRadiosOn() {
        // Denies WRITE_SETTINGS through app ops, so the screen cannot write the brightness and
        // must send the user to the settings page instead.
        shadowOf((AppOpsManager) context().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), context().getPackageName(),
                AppOpsManager.MODE_IGNORED);
        wifi.setWifiEnabled(false);
        BluetoothAdapter.getDefaultAdapter().disable();
        MainActivity activity = Screens.start();
        Screens.click(activity, R.id.buttonBattery);
        int normal = Screens.prefs().getInt("battery_rnd", 0) * 50;
        // Both radios were turned off before start, and Normal is expected to switch them back on.
        Screens.click(activity, R.id.buttonOne);
        assertEquals("Switching to normal mode...", text(activity, R.id.textViewMagic));
        Screens.idleSeconds(9);

        // The screen's response to the missing permission is to start
        // ACTION_MANAGE_WRITE_SETTINGS.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(wifi.isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(hours(normal), text(activity, R.id.textViewRemainBattery));
        assertEquals(normal, Screens.prefs().getInt("battery_remained", 0));
        assertEquals(1, Screens.adsShown());
    }

    @Test
    public void withoutABluetoothAdapterTheModesStillFinish() {
        // With no default adapter, the Bluetooth step has to be skipped without stopping the mode.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity activity = Screens.start();
        Screens.click(activity, R.id.buttonBattery);
        int normal = Screens.prefs().getInt("battery_rnd", 0) * 50;
        Screens.click(activity, R.id.buttonThree);
        // Extreme needs about eleven seconds of fake time to finish, two more than Ultra or
        // Normal.
        Screens.idleSeconds(11);
        assertEquals(normal + Screens.prefs().getInt("extreme_rnd", 0), Screens.prefs().getInt("battery_remained", 0));
        Screens.click(activity, R.id.buttonOne);
        Screens.idleSeconds(9);
        assertEquals(normal, Screens.prefs().getInt("battery_remained", 0));
        // Two modes finished, so two ads were shown.
        assertEquals(2, Screens.adsShown());
    }

    @Test
    public void aNewModeOrLeavingTheScreenCancelsTheRunningOne() {
        MainActivity activity = Screens.start();
        Screens.click(activity, R.id.buttonBattery);
        int extreme = Screens.prefs().getInt("battery_rnd", 0) * 50 + Screens.prefs().getInt("extreme_rnd", 0);
        // Ultra is started, and three seconds later Extreme is pressed on top of it.
        Screens.click(activity, R.id.buttonTwo);
        Screens.idleSeconds(3);
        List<String> steps = Screens.textsShownBy(activity, R.id.textViewMagic);
        Screens.click(activity, R.id.buttonThree);
        Screens.idleSeconds(11);
        // Recording starts after the first three seconds of Ultra, so the list opens with
        // Extreme's 90% text. No later Ultra text appears, which shows that Ultra's remaining
        // steps were cancelled.
        assertEquals(List.of("Lowering brightness by 90%...", "Lowering performance...", "Closing background apps...",
                "Locking apps...", "Closing power-hungry apps..."), steps);
        assertEquals(extreme, Screens.prefs().getInt("battery_remained", 0));
        // Only Extreme finished, so there is one ad.
        assertEquals(1, Screens.adsShown());

        // Normal is started and the screen is left before it ends. Nine seconds later,
        // battery_remained still holds Extreme's value and no second ad has appeared.
        Screens.click(activity, R.id.buttonOne);
        Screens.click(activity, R.id.buttonBooster);
        Screens.idleSeconds(9);
        assertEquals(extreme, Screens.prefs().getInt("battery_remained", 0));
        assertEquals(1, Screens.adsShown());
    }

    @Test
    public void estimatesAreRolledAtMostHourlyAndASavedModeIsShown() {
        // Fifty-nine minutes ago is just inside the hour, so the seeded figures must be kept
        // rather than rolled again.
        long lastRoll = System.currentTimeMillis() - 59 * 60000;
        Screens.prefs().edit().putLong("last_battery_check", lastRoll).putInt("battery_rnd", 10)
                .putInt("ultra_rnd", 100).putInt("extreme_rnd", 500).putInt("battery_remained", 45).commit();
        MainActivity activity = Screens.start();
        Screens.click(activity, R.id.buttonBattery);
        // 10 × 50 = 500 minutes = 8h 20m. Ultra is 500 + 100 = 600 = 10h 0m, and extreme is 500 +
        // 500 = 1000 = 16h 40m.
        assertEquals("8h 20m", text(activity, R.id.textViewButtonOne));
        assertEquals("10h 0m", text(activity, R.id.textViewButtonTwo));
        assertEquals("16h 40m", text(activity, R.id.textViewButtonThree));
        // The saved 45 minutes is shown as "45m" with no hour part, whereas hours() would give "0h
        // 45m".
        assertEquals("45m", text(activity, R.id.textViewRemainBattery));

        // The last check is moved back to 61 minutes ago, so reopening the screen must roll new
        // figures and store a newer timestamp.
        Screens.prefs().edit().putLong("last_battery_check", lastRoll - 2 * 60000).commit();
        Screens.click(activity, R.id.buttonBattery);
        assertTrue(Screens.prefs().getLong("last_battery_check", 0) > lastRoll);
        int rolled = Screens.prefs().getInt("battery_rnd", 0);
        // The rolled figure is expected to lie between 6 and 12 inclusive.
        assertTrue(rolled >= 6 && rolled <= 12);
        assertEquals(hours(rolled * 50), text(activity, R.id.textViewButtonOne));
    }

    private static String hours(int minutes) {
        // Integer division and remainder: 610 minutes gives "10h 10m", and 45 gives "0h 45m".
        return minutes / 60 + "h " + minutes % 60 + "m";
    }
}
