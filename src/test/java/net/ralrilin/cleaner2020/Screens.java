/*
 * Shared helpers for the screen tests. start seeds the shadow ActivityManager with 4096 MB total
 * and 1024 MB free, then builds MainActivity through its whole lifecycle. The other helpers click
 * and drain the main looper, advance fake time, read text and visibility, open the app_prefs
 * preferences, count ads by log tag, record later text changes, and render a view onto a recording
 * Canvas to capture the text and line colours it draws. Call start before any helper that needs an
 * activity.
 */
package net.ralrilin.cleaner2020;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts MainActivity as the launcher does, with a phone of 4096 MB RAM of which 1024 MB are free. */
public final class Screens {
    /**
     * Both values are in megabytes. start multiplies them by 1048576, so MemoryUtils divides them
     * back to exactly these numbers.
     */
    public static final long TOTAL_MB = 4096;
    public static final long AVAIL_MB = 1024;

    private Screens() {}

    public static MainActivity start() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = TOTAL_MB * 1048576L;
        memory.availMem = AVAIL_MB * 1048576L;
        // This must happen before the activity is built, because the first Booster screen is shown
        // during setup and the tests read its memory figures right afterwards.
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // setup drives create, start, resume and visible, so the initial fragment transaction has
        // already run when the activity is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void click(MainActivity activity, int id) {
        // performClick runs the listener synchronously. Idling the main looper then executes the
        // committed fragment transaction and anything else already queued.
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    public static void idleSeconds(long seconds) {
        // Advances the paused main looper's clock and runs every delayed post that falls due
        // within the given seconds. idleSeconds(0) runs only what is already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean visible(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    public static SharedPreferences prefs() {
        // The tests both seed and read the screens' saved state through this preference file.
        return context().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /** How many times MainActivity handed onAdsShow to the ad stand-in. */
    public static int adsShown() {
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    /** Every text the view is given from now on, in order. */
    public static List<String> textsShownBy(MainActivity activity, int id) {
        // The watcher fills the list as changes happen, so callers drive the screen first and read
        // the list afterwards. Texts set before this call are not included.
        final List<String> texts = new ArrayList<>();
        ((TextView) activity.findViewById(id)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        return texts;
    }

    /** The first text that the screen's ring (R.id.circleProgress) draws: its value. */
    public static String ringText(MainActivity activity) {
        // Index 0 assumes the ring's first drawText call is its value. If the view draws no text,
        // get(0) throws IndexOutOfBoundsException.
        return draw(activity.findViewById(R.id.circleProgress)).texts.get(0);
    }

    /** Lays the view out at 400 px and records the texts and line colours that it draws. */
    public static Drawing draw(View view) {
        // An exact 400 × 400 measure and layout gives the view a size to draw into, even if it was
        // never laid out on screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        Drawing drawing = new Drawing();
        view.draw(drawing);
        return drawing;
    }

    /**
     * A Canvas backed by a 400 × 400 bitmap. drawText and drawLine only record and do not paint;
     * every other drawing call falls through to Canvas.
     */
    public static final class Drawing extends Canvas {
        public final List<String> texts = new ArrayList<>();
        public final List<Integer> lineColors = new ArrayList<>();

        Drawing() {
            super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            // Only the paint colour is kept; the coordinates are dropped.
            lineColors.add(paint.getColor());
        }
    }
}
