/*
 * Tests the Cooler screen, driven by a sticky battery broadcast whose temperature extra is in
 * tenths of a degree. The first test shows a hot reading, runs the cooling once, and then expects
 * only a toast. It also checks that the screen listens for battery changes only while it is shown.
 * The second test seeds a recent cooling in app_prefs and expects the stored value without any
 * battery listener.
 */
package net.ralrilin.cleaner2020.fragments;

import static net.ralrilin.cleaner2020.Screens.context;
import static net.ralrilin.cleaner2020.Screens.text;
import static net.ralrilin.cleaner2020.Screens.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import net.ralrilin.cleaner2020.MainActivity;
import net.ralrilin.cleaner2020.R;
import net.ralrilin.cleaner2020.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoolerFragmentTest {

    @Test
    public void aHotReadingIsCooledOnceThenOnlyToasts() {
        // 312 tenths is 31.2°, which is shown as 31° and treated as hot.
        batteryAt(312);
        MainActivity activity = Screens.start();
        Screens.click(activity, R.id.buttonCooler);
        assertEquals(context().getString(R.string.cpu_bad_title), text(activity, R.id.textViewTitle));
        assertEquals(context().getString(R.string.cpu_bad_description), text(activity, R.id.textViewDescription));
        assertEquals(color(R.color.progressGradientRed), ((TextView) activity.findViewById(R.id.textViewTitle)).getCurrentTextColor());
        assertEquals("31°", Screens.ringText(activity));
        // While shown, the screen keeps a battery receiver registered to read the temperature.
        assertFalse(batteryReceivers().isEmpty());

        Screens.click(activity, R.id.buttonCold);
        assertTrue(visible(activity, R.id.magicContainer));
        // The button is disabled during the run so cooling cannot be started twice.
        assertFalse(activity.findViewById(R.id.buttonCold).isEnabled());
        // Six seconds of fake time covers the whole cooling run.
        Screens.idleSeconds(6);

        int cooled = Screens.prefs().getInt("temperature", 0);
        // The cooled value lies between 20 and 27 and is saved together with a timestamp.
        assertTrue(cooled >= 20 && cooled <= 27);
        assertTrue(Screens.prefs().getLong("temperature_timestamp", 0) > 0);
        assertEquals(context().getString(R.string.cpu_good_title), text(activity, R.id.textViewTitle));
        assertEquals(color(R.color.buttonBlue), ((TextView) activity.findViewById(R.id.textViewTitle)).getCurrentTextColor());
        assertEquals(cooled + "°", Screens.ringText(activity));
        assertTrue(activity.findViewById(R.id.buttonCold).isEnabled());
        assertEquals(1, Screens.adsShown());

        // After cooling, a second press only toasts the good description. No animation runs, and
        // no ad follows even after six seconds.
        Screens.click(activity, R.id.buttonCold);
        assertEquals(context().getString(R.string.cpu_good_description), ShadowToast.getTextOfLatestToast());
        assertFalse(visible(activity, R.id.magicContainer));
        Screens.idleSeconds(6);
        assertEquals(1, Screens.adsShown());

        // Leaving the screen unregisters the battery receiver.
        Screens.click(activity, R.id.buttonBooster);
        assertTrue(batteryReceivers().isEmpty());
    }

    @Test
    public void withinTenMinutesOfCoolingTheStoredValueIsShownWithoutReadingTheBattery() {
        // 400 tenths would read as a hot 40°, so seeing the good title and 22° proves that the
        // stored value is used instead.
        batteryAt(400);
        // Nine minutes ago is inside the ten-minute window.
        Screens.prefs().edit().putInt("temperature", 22)
                .putLong("temperature_timestamp", System.currentTimeMillis() - 9 * 60000).commit();
        MainActivity activity = Screens.start();
        Screens.click(activity, R.id.buttonCooler);
        assertEquals(context().getString(R.string.cpu_good_title), text(activity, R.id.textViewTitle));
        assertEquals("22°", Screens.ringText(activity));
        assertTrue(batteryReceivers().isEmpty());

        Screens.click(activity, R.id.buttonCold);
        assertEquals(context().getString(R.string.cpu_good_description), ShadowToast.getTextOfLatestToast());
    }

    private static void batteryAt(int tenthsOfDegree) {
        // Only the temperature extra is set; the level and scale extras are absent.
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", tenthsOfDegree));
    }

    private static List<BroadcastReceiver> batteryReceivers() {
        // Returns the receivers registered on the application context for battery changes.
        return shadowOf(context()).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED));
    }

    private static int color(int id) {
        return ContextCompat.getColor(context(), id);
    }
}
