/*
 * Sets the main layout and wires four buttons so that each one swaps its screen into the container
 * and reports the screen's name to analytics. It also schedules a repeating daily broadcast to
 * AlarmReceiver. Booster is opened only on a fresh launch. When the activity is recreated, the
 * fragment manager restores whichever screen was showing. Ad requests reach the activity through
 * onAdsShow, which passes the activity to InterstitialAd.show.
 */
package net.ralrilin.cleaner2020;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ads.InterstitialAd;
import net.ralrilin.cleaner2020.fragments.BatteryFragment;
import net.ralrilin.cleaner2020.fragments.BoosterFragment;
import net.ralrilin.cleaner2020.fragments.CoolerFragment;
import net.ralrilin.cleaner2020.fragments.JunkFragment;
import net.ralrilin.cleaner2020.receivers.AlarmReceiver;
import net.ralrilin.cleaner2020.utils.AnalyticsUtils;

import org.jetbrains.annotations.Nullable;

/**
 * Hosts the four screens, one button each, with Booster first, and sets the daily reminder.
 */
public final class MainActivity extends FragmentActivity implements OnAdsShowListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindScreen(R.id.buttonBooster, BoosterFragment.class, "Booster");
        bindScreen(R.id.buttonBattery, BatteryFragment.class, "Battery");
        bindScreen(R.id.buttonCooler, CoolerFragment.class, "Cooler");
        bindScreen(R.id.buttonJunk, JunkFragment.class, "Junk");
        // This runs only on a first launch. When savedInstanceState is non-null, the restored
        // fragment stays in place; opening Booster here as well would replace it and log an extra
        // analytics event.
        if (savedInstanceState == null) {
            openScreen(BoosterFragment.class, "Booster");
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every onCreate yield a matching
        // PendingIntent, so setInexactRepeating replaces the earlier alarm instead of adding
        // another. The first alarm is due one day from now, and RTC means it does not wake the
        // device.
        PendingIntent reminder = PendingIntent.getBroadcast(
                this, 0, new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, reminder);
    }

    /**
     * The class and name are captured in the listener, so every click builds a fresh fragment
     * through openScreen, even when that screen is already shown.
     */
    private void bindScreen(int buttonId, final Class<? extends Fragment> screen, final String screenName) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(screen, screenName);
            }
        });
    }

    private void openScreen(Class<? extends Fragment> screen, String screenName) {
        // replace removes whatever fragment sits in R.id.container and adds a new instance of the
        // class with no arguments. commit is asynchronous, so the screen appears only once the
        // main looper runs the transaction.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, screen, null).commit();
        AnalyticsUtils.INSTANCE.trackOpenScreen(screenName);
    }

    @Override
    public void onAdsShow() {
        InterstitialAd.show(this);
    }
}
