/*
 * Tests the Booster screen that opens at start, using the 4096 MB total and 1024 MB free that
 * Screens sets up. The first test checks the initial labels and ring, presses Optimize, advances
 * ten seconds, and compares the new labels with the free memory and process count the screen
 * saved. The second test seeds a recent optimization to check the five-minute window and how an
 * oversized saved value is capped. scaled rebuilds the expected label text.
 */
package net.ralrilin.cleaner2020.fragments;

import static net.ralrilin.cleaner2020.Screens.TOTAL_MB;
import static net.ralrilin.cleaner2020.Screens.text;
import static net.ralrilin.cleaner2020.Screens.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.ralrilin.cleaner2020.MainActivity;
import net.ralrilin.cleaner2020.R;
import net.ralrilin.cleaner2020.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoosterFragmentTest {

    @Test
    public void showsMemoryThenOptimizeFreesSavesAndShowsAnAd() {
        MainActivity activity = Screens.start();
        // Used memory is 4096 − 1024 = 3072 MB, shown as 3.00 GB. The used share is 3072 / 4096 =
        // 75.0 %, and the ring shows the free megabytes, 1024.
        assertEquals("3.00 GB ", text(activity, R.id.textViewRam1));
        assertEquals("/ 4.00 GB", text(activity, R.id.textViewRam2));
        assertEquals("75.0 %", text(activity, R.id.textView3));
        assertEquals("1024", Screens.ringText(activity));
        int processes = Integer.parseInt(text(activity, R.id.textView2));
        // The process count starts at a random value from 5 to 9.
        assertTrue(processes >= 5 && processes <= 9);
        assertTrue(visible(activity, R.id.buttonOptimize));
        assertFalse(visible(activity, R.id.phoneIsGoodView));

        activity.findViewById(R.id.buttonOptimize).performClick();
        assertTrue(visible(activity, R.id.progressView));
        Screens.idleSeconds(10);

        assertTrue(visible(activity, R.id.phoneIsGoodView));
        assertFalse(visible(activity, R.id.progressView));
        double avail = Screens.prefs().getFloat("avail_memory", 0);
        // After optimizing, the saved free memory is above the starting 1024 MB and at most the
        // total.
        assertTrue(avail > Screens.AVAIL_MB && avail <= TOTAL_MB);
        assertEquals(String.valueOf((int) avail), Screens.ringText(activity));
        double used = TOTAL_MB - avail;
        // Used memory of 1024 MB or more is shown in GB, and anything less in MB, each with two
        // decimals and a trailing space.
        assertEquals(used >= 1024 ? scaled(used / 1024, 2) + " GB " : scaled(used, 2) + " MB ",
                text(activity, R.id.textViewRam1));
        assertEquals(scaled(100 - avail / TOTAL_MB * 100, 1) + " %", text(activity, R.id.textView3));
        int processesNow = Screens.prefs().getInt("running_processes", 0);
        // Optimizing lowers the process count by zero or one.
        assertTrue(processesNow == processes || processesNow == processes - 1);
        assertEquals(String.valueOf(processesNow), text(activity, R.id.textView2));
        assertTrue(Screens.prefs().getLong("last_booster_check", 0) > 0);
        assertEquals(1, Screens.adsShown());
    }

    @Test
    public void withinFiveMinutesOfOptimizingAllIsGoodWithTheSavedValuesKeptBelowTheTotal() {
        // Four minutes ago is inside the five-minute window, so the saved 3000 MB and 2 processes
        // are shown and the Optimize button is hidden.
        Screens.prefs().edit().putLong("last_booster_check", System.currentTimeMillis() - 4 * 60000)
                .putFloat("avail_memory", 3000f).putInt("running_processes", 2).commit();
        MainActivity activity = Screens.start();
        assertTrue(visible(activity, R.id.phoneIsGoodView));
        assertFalse(visible(activity, R.id.buttonOptimize));
        assertEquals("2", text(activity, R.id.textView2));
        int ring = Integer.parseInt(Screens.ringText(activity));
        // The ring shows the saved value plus less than 20 MB.
        assertTrue(ring >= 3000 && ring < 3020);

        // Six minutes ago is outside the window, so reopening Booster offers Optimize again.
        Screens.prefs().edit().putLong("last_booster_check", System.currentTimeMillis() - 6 * 60000).commit();
        Screens.click(activity, R.id.buttonBooster);
        assertTrue(visible(activity, R.id.buttonOptimize));
        assertFalse(visible(activity, R.id.phoneIsGoodView));

        // A saved value equal to the total is not shown as is. The ring falls 100 to 199 MB below
        // 4096, so the used percentage never turns negative.
        Screens.prefs().edit().putFloat("avail_memory", TOTAL_MB).commit();
        Screens.click(activity, R.id.buttonBooster);
        ring = Integer.parseInt(Screens.ringText(activity));
        assertTrue(ring >= TOTAL_MB - 199 && ring <= TOTAL_MB - 100);
        assertFalse(text(activity, R.id.textView3).startsWith("-"));
    }

    private static String scaled(double value, int scale) {
        // new BigDecimal(double) takes the double's exact binary value, and toString keeps
        // trailing zeros, so 3.0 at scale 2 reads "3.00".
        return new BigDecimal(value).setScale(scale, RoundingMode.HALF_EVEN).toString();
    }
}
