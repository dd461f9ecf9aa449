/*
 * Starts MainActivity under Robolectric and checks that Booster is the first screen. It then
 * clicks each button in turn and checks that the container holds the matching fragment class.
 * Finally it reads the AnalyticsUtils log tag to confirm one trackOpenScreen entry per opening, in
 * order, including the initial Booster.
 */
package net.ralrilin.cleaner2020;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.ralrilin.cleaner2020.fragments.BatteryFragment;
import net.ralrilin.cleaner2020.fragments.BoosterFragment;
import net.ralrilin.cleaner2020.fragments.CoolerFragment;
import net.ralrilin.cleaner2020.fragments.JunkFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnBoosterAndEachButtonOpensAndReportsItsScreen() {
        MainActivity activity = Screens.start();
        assertEquals(BoosterFragment.class, shown(activity).getClass());

        // Booster comes last so the test also shows that reopening a screen that was shown before
        // replaces it and is tracked again.
        int[] buttons = {R.id.buttonBattery, R.id.buttonCooler, R.id.buttonJunk, R.id.buttonBooster};
        Class<?>[] screens = {BatteryFragment.class, CoolerFragment.class, JunkFragment.class, BoosterFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            Screens.click(activity, buttons[i]);
            assertEquals(screens[i], shown(activity).getClass());
        }

        List<String> tracked = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsUtils")) {
            tracked.add(item.msg);
        }
        // There are five entries: one for the screen opened at start and one for each of the four
        // clicks.
        assertEquals(List.of("trackOpenScreen: Booster", "trackOpenScreen: Battery", "trackOpenScreen: Cooler",
                "trackOpenScreen: Junk", "trackOpenScreen: Booster"), tracked);
    }

    /**
     * Returns the fragment currently in the container, or null if no transaction has run yet.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
