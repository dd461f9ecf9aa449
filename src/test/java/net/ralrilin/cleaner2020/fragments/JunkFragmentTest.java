/*
 * Tests the Junk screen. Before each test, an empty old.log file is created at the external
 * storage root, and junkFile holds its path as a string. clean presses the Clean button, records
 * each name shown in textViewMagic, and polls until contentView returns, because the scan runs on
 * its own thread. The tests cover granted, denied and interrupted storage permission, and the
 * ten-minute window after a clean.
 */
package net.ralrilin.cleaner2020.fragments;

import static net.ralrilin.cleaner2020.Screens.context;
import static net.ralrilin.cleaner2020.Screens.text;
import static net.ralrilin.cleaner2020.Screens.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.List;

import net.ralrilin.cleaner2020.MainActivity;
import net.ralrilin.cleaner2020.R;
import net.ralrilin.cleaner2020.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JunkFragmentTest {
    private String junkFile;

    @Before
    public void externalStorageHoldsAFile() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "old.log");
        // createNewFile returns false if the file already exists, so this assertion catches a
        // leftover from another run.
        assertTrue(file.createNewFile());
        // The path as text, to be compared with the names shown while cleaning.
        junkFile = Environment.getExternalStorageDirectory() + "/old.log";
    }

    @Test
    public void cleanShowsTheFileNamesZeroesTheSizesAndThenOnlyToasts() throws Exception {
        // The permission is granted before start, so the screen can list external files without
        // asking.
        shadowOf(context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Screens.start();
        Screens.click(activity, R.id.buttonJunk);
        assertEquals(context().getString(R.string.need_for_clean), text(activity, R.id.textViewTrashTitle));
        for (int id : new int[] {R.id.textViewCacheSize, R.id.textViewTempSize, R.id.textViewRestSize, R.id.textViewSystemSize}) {
            // Each label is a number followed by " mb", and before cleaning each value lies
            // between 10 and 29.
            float size = Float.parseFloat(text(activity, id).replace(" mb", ""));
            assertTrue(size >= 10 && size <= 29);
        }

        List<String> shown = clean(activity);
        assertTrue(shown.contains(junkFile));
        assertEquals("0.0 mb", text(activity, R.id.textViewCacheSize));
        assertEquals("0.0 mb", text(activity, R.id.textViewSystemSize));
        assertEquals(context().getString(R.string.no_need_for_clean), text(activity, R.id.textViewTrashTitle));
        assertTrue(Screens.prefs().getLong("junk_timestamp", 0) > 0);
        assertEquals(1, Screens.adsShown());

        // A second press only toasts the "no need" text. The content stays visible and no ad is
        // shown.
        Screens.click(activity, R.id.buttonClean);
        assertEquals(context().getString(R.string.no_need_for_clean), ShadowToast.getTextOfLatestToast());
        assertTrue(visible(activity, R.id.contentView));
        assertEquals(1, Screens.adsShown());
    }

    @Test
    public void whenStorageIsDeniedItsFilesAreNotListed() throws Exception {
        MainActivity activity = Screens.start();
        Screens.click(activity, R.id.buttonJunk);
        // Without a grant, opening the screen requests READ_EXTERNAL_STORAGE. The test answers the
        // request by calling onRequestPermissionsResult directly, as the system would.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});

        // Even when denied, cleaning runs, finishes and shows an ad, but the external file is not
        // among the names.
        assertFalse(clean(activity).contains(junkFile));
        assertEquals("0.0 mb", text(activity, R.id.textViewCacheSize));
        assertEquals(1, Screens.adsShown());
    }

    @Test
    public void anInterruptedStorageRequestListsOnlyTheSystemFiles() throws Exception {
        MainActivity activity = Screens.start();
        Screens.click(activity, R.id.buttonJunk);
        // Empty permission and result arrays stand for a request that was interrupted before the
        // user answered.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[0], new int[0]);
        assertFalse(clean(activity).contains(junkFile));
    }

    @Test
    public void withinTenMinutesOfACleanThereIsNothingToClean() {
        // Nine minutes ago is inside the ten-minute window. There is nothing to clean, the sizes
        // read 0.0 mb, and Clean only toasts.
        Screens.prefs().edit().putLong("junk_timestamp", System.currentTimeMillis() - 9 * 60000).commit();
        MainActivity activity = Screens.start();
        Screens.click(activity, R.id.buttonJunk);
        assertEquals(context().getString(R.string.no_need_for_clean), text(activity, R.id.textViewTrashTitle));
        assertEquals("0.0 mb", text(activity, R.id.textViewTempSize));
        Screens.click(activity, R.id.buttonClean);
        assertEquals(context().getString(R.string.no_need_for_clean), ShadowToast.getTextOfLatestToast());
        assertFalse(visible(activity, R.id.magicContainer));
    }

    /** Presses Clean and waits for its thread; returns the names shown meanwhile. */
    private static List<String> clean(MainActivity activity) throws InterruptedException {
        List<String> shown = Screens.textsShownBy(activity, R.id.textViewMagic);
        activity.findViewById(R.id.buttonClean).performClick();
        assertTrue(visible(activity, R.id.magicContainer));
        // The loop runs up to 100 rounds of a real 100 ms sleep, about ten seconds, to let the
        // scan thread work. idleSeconds(0) then runs whatever that thread posted to the main
        // looper, and the loop stops as soon as contentView is visible.
        for (int i = 0; i < 100 && !visible(activity, R.id.contentView); i++) {
            Thread.sleep(100);
            Screens.idleSeconds(0);
        }
        // If the loop ran out before the scan finished, this assertion fails.
        assertFalse(visible(activity, R.id.magicContainer));
        return shown;
    }
}
