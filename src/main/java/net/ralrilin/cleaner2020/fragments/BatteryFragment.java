/*
 * Shows the battery level and three remaining-time estimates (normal, ultra, extreme), and plays a
 * timed message sequence when one is chosen. onCreateView reads the sticky battery broadcast and
 * builds minute estimates from the level and random multipliers, which are cached in shared
 * preferences for an hour. It then wires each button to a CountDownTimer. All three buttons share
 * the one countDownTimer field, so starting a mode cancels any sequence in progress, and
 * onDestroyView cancels it too. When a sequence finishes, the chosen estimate is shown and saved
 * as battery_remained, and the host's OnAdsShowListener, picked up in onAttach, is notified.
 * Screen brightness, Wi-Fi and Bluetooth are changed through SystemUtils during or at the end of
 * each sequence.
 */
package net.ralrilin.cleaner2020.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Random;

import net.ralrilin.cleaner2020.OnAdsShowListener;
import net.ralrilin.cleaner2020.R;
import net.ralrilin.cleaner2020.utils.FontUtils;
import net.ralrilin.cleaner2020.utils.SharedPrefsUtils;
import net.ralrilin.cleaner2020.utils.StringUtils;
import net.ralrilin.cleaner2020.utils.SystemUtils;
import net.ralrilin.cleaner2020.views.EnergyView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BatteryFragment extends Fragment {
   /**
    * Host activity cast in onAttach when it implements the interface; it is null otherwise or
    * after onDetach, so every use is null-checked.
    */
   @Nullable
   public OnAdsShowListener listener;
   /**
    * String resource ids shown one per tick in the extreme sequence. The length sets that timer's
    * duration (length × 2000 ms), and ticks 1 and 4 carry the brightness and radio changes, so
    * reordering changes which message appears with them.
    */
   @NotNull
   public int[] extremeTexts;
   /**
    * Messages for the ultra sequence. The length also sizes the normal-mode timer, so with four
    * entries both run 8000 ms; in ultra, ticks 1 and 3 carry the side effects.
    */
   @NotNull
   public int[] ultraTexts;
   /**
    * The one sequence in flight, shared by all three buttons. Each click cancels it before
    * replacing it, so two sequences never race to write battery_remained.
    */
   @Nullable
   public CountDownTimer countDownTimer;
   private String param1;
   private String param2;
   private final Random random;

   @Nullable
   public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      // Declared final so the click listeners and timer callbacks, which outlive this call, can
      // reach its context.
      final View view = inflater.inflate(R.layout.fragment_battery, container, false);
      TextView textViewChargeBooster = view.findViewById(R.id.textViewChargeBooster);
      final TextView textViewRemainBattery = view.findViewById(R.id.textViewRemainBattery);
      TextView textViewRemainBatteryTitle = view.findViewById(R.id.textViewRemainBatteryTitle);
      TextView textViewTitleButtonOne = view.findViewById(R.id.textViewTitleButtonOne);
      TextView textViewTitleButtonTwo = view.findViewById(R.id.textViewTitleButtonTwo);
      TextView textViewTitleButtonThree = view.findViewById(R.id.textViewTitleButtonThree);
      TextView textViewButtonOne = view.findViewById(R.id.textViewButtonOne);
      final TextView textViewButtonTwo = view.findViewById(R.id.textViewButtonTwo);
      TextView textViewButtonThree = view.findViewById(R.id.textViewButtonThree);
      final TextView textViewMagic = view.findViewById(R.id.textViewMagic);
      final LinearLayout magicContainer = view.findViewById(R.id.magic_container);
      final LinearLayout remainingContainer = view.findViewById(R.id.remainingContainer);
      textViewRemainBatteryTitle.setTypeface(FontUtils.INSTANCE.getExoRegular(view.getContext()));
      textViewChargeBooster.setTypeface(FontUtils.INSTANCE.getExoBold(view.getContext()));
      textViewRemainBattery.setTypeface(FontUtils.INSTANCE.getExoBold(view.getContext()));
      textViewTitleButtonOne.setTypeface(FontUtils.INSTANCE.getExoBold(view.getContext()));
      textViewTitleButtonTwo.setTypeface(FontUtils.INSTANCE.getExoBold(view.getContext()));
      textViewTitleButtonThree.setTypeface(FontUtils.INSTANCE.getExoBold(view.getContext()));
      textViewButtonOne.setTypeface(FontUtils.INSTANCE.getExoBold(view.getContext()));
      textViewButtonTwo.setTypeface(FontUtils.INSTANCE.getExoBold(view.getContext()));
      textViewButtonThree.setTypeface(FontUtils.INSTANCE.getExoBold(view.getContext()));
      textViewMagic.setTypeface(FontUtils.INSTANCE.getExoRegular(view.getContext()));
      EnergyView circleProgress = view.findViewById(R.id.circleProgress);
      // The gauge gets a 0–100 range and is fed the raw level below, not batteryPct.
      circleProgress.setMaxValue(100);
      LinearLayout buttonOne = view.findViewById(R.id.buttonOne);
      LinearLayout buttonTwo = view.findViewById(R.id.buttonTwo);
      LinearLayout buttonThree = view.findViewById(R.id.buttonThree);
      Context context = view.getContext();
      // Passing a null receiver returns the current sticky BATTERY_CHANGED intent without
      // registering anything, or null when none is available.
      Intent batteryStatus = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
      if (batteryStatus != null) {
         int level = batteryStatus.getIntExtra("level", -1);
         int scale = batteryStatus.getIntExtra("scale", -1);
         // Fraction of charge: level 50 of scale 100 gives 0.5, which scales the ultra and extreme
         // bonuses.
         float batteryPct = (float)level / scale;
         Log.d("BatteryFragment", "battery level: " + level + " scale: " + scale + " batteryPct: " + batteryPct);
         circleProgress.setValueWithAnimation(level);
         long now = System.currentTimeMillis();
         int batteryRnd;
         int ultraRnd;
         int extremeRnd;
         // The random estimates are rolled again at most once per hour
         if (now - SharedPrefsUtils.INSTANCE.getLong(view.getContext(), "last_battery_check") > 3600000L) {
            // Rolls 6..12 minutes per level point, an ultra bonus of (200..299) × batteryPct and
            // an extreme bonus of (1000..1199) × batteryPct, each truncated to int. At 0.5 with
            // rolls 2, 50 and 100, that gives 8, 125 and 550.
            batteryRnd = this.random.nextInt(7) + 6;
            ultraRnd = (int)((this.random.nextInt(100) + 200) * batteryPct);
            extremeRnd = (int)((this.random.nextInt(200) + 1000) * batteryPct);
            SharedPrefsUtils.INSTANCE.putInt(view.getContext(), "battery_rnd", batteryRnd);
            SharedPrefsUtils.INSTANCE.putInt(view.getContext(), "ultra_rnd", ultraRnd);
            SharedPrefsUtils.INSTANCE.putInt(view.getContext(), "extreme_rnd", extremeRnd);
            // Saving the timestamp last opens a new hour in which the cached rolls are reused.
            SharedPrefsUtils.INSTANCE.putLong(view.getContext(), "last_battery_check", now);
         } else {
            // Inside the hour the stored rolls are reused, so reopening the screen gives stable
            // numbers while the level itself is read fresh.
            batteryRnd = SharedPrefsUtils.INSTANCE.getInt(view.getContext(), "battery_rnd");
            ultraRnd = SharedPrefsUtils.INSTANCE.getInt(view.getContext(), "ultra_rnd");
            extremeRnd = SharedPrefsUtils.INSTANCE.getInt(view.getContext(), "extreme_rnd");
         }

         // Continuing the example: level 50 gives normal 8 × 50 = 400 minutes, ultra 400 + 125 =
         // 525 and extreme 400 + 550 = 950.
         final int normalMinutes = batteryRnd * level;
         final int ultraMinutes = normalMinutes + ultraRnd;
         final int extremeMinutes = normalMinutes + extremeRnd;
         int savedMinutes = SharedPrefsUtils.INSTANCE.getInt(view.getContext(), "battery_remained");
         // battery_remained holds the estimate from the last finished sequence; a value of zero or
         // below falls back to the normal estimate.
         textViewRemainBattery.setText(StringUtils.INSTANCE.minutesToHoursString(savedMinutes <= 0 ? normalMinutes : savedMinutes));
         textViewButtonOne.setText(StringUtils.INSTANCE.minutesToHoursString(normalMinutes));
         textViewButtonTwo.setText(StringUtils.INSTANCE.minutesToHoursString(ultraMinutes));
         textViewButtonThree.setText(StringUtils.INSTANCE.minutesToHoursString(extremeMinutes));
         buttonOne.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
               // Swaps the remaining-time panel for the message panel until onFinish swaps them
               // back.
               remainingContainer.setVisibility(View.GONE);
               magicContainer.setVisibility(View.VISIBLE);
               // Cancels whatever sequence is running so its onFinish cannot overwrite this
               // choice.
               CountDownTimer runningTimer = BatteryFragment.this.countDownTimer;
               if (runningTimer != null) {
                  runningTimer.cancel();
               }

               textViewMagic.setText(BatteryFragment.this.getString(R.string.switching_to_normal) + "...");
               BatteryFragment fragment = BatteryFragment.this;
               // Normal mode shows one fixed message and does all its work in onFinish; its
               // duration comes from ultraTexts, 4 × 2000 = 8000 ms.
               fragment.countDownTimer = new CountDownTimer(fragment.ultraTexts.length * 2000, 2000L) {
                  public void onTick(long millisUntilFinished) {
                  }

                  public void onFinish() {
                     remainingContainer.setVisibility(View.VISIBLE);
                     magicContainer.setVisibility(View.GONE);
                     textViewRemainBattery.setText(StringUtils.INSTANCE.minutesToHoursString(normalMinutes));
                     SharedPrefsUtils.INSTANCE.putInt(view.getContext(), "battery_remained", normalMinutes);
                     // Normal mode undoes the low-power steps of the other modes: brightness goes
                     // back to 220, and Wi-Fi and Bluetooth are enabled.
                     SystemUtils.INSTANCE.changeScreenBright(view.getContext(), 220);
                     SystemUtils.INSTANCE.enableWiFi(view.getContext());
                     SystemUtils.INSTANCE.enableBluetooth();
                     OnAdsShowListener adsListener = BatteryFragment.this.listener;
                     if (adsListener != null) {
                        adsListener.onAdsShow();
                     }

                  }
               };
               CountDownTimer newTimer = BatteryFragment.this.countDownTimer;
               if (newTimer != null) {
                  newTimer.start();
               }

            }
         });
         buttonTwo.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
               remainingContainer.setVisibility(View.GONE);
               magicContainer.setVisibility(View.VISIBLE);
               CountDownTimer runningTimer = BatteryFragment.this.countDownTimer;
               if (runningTimer != null) {
                  runningTimer.cancel();
               }

               BatteryFragment fragment = BatteryFragment.this;
               fragment.countDownTimer = new CountDownTimer(fragment.ultraTexts.length * 2000, 2000L) {
                  // Index of the next message. Each timer instance has its own, so a new click
                  // always restarts from 0.
                  private int step;

                  public void onTick(long millisUntilFinished) {
                     // The guard keeps step inside ultraTexts however many ticks CountDownTimer
                     // delivers; extra ticks do nothing.
                     if (this.step < BatteryFragment.this.ultraTexts.length) {
                        // Side effects are tied to tick positions: the second tick dims the screen
                        // to 25, and the fourth turns off Wi-Fi and Bluetooth.
                        if (this.step == 1) {
                           SystemUtils.INSTANCE.changeScreenBright(view.getContext(), 25);
                        } else if (this.step == 3) {
                           SystemUtils.INSTANCE.disableWiFi(view.getContext());
                           SystemUtils.INSTANCE.disableBluetooth();
                        }

                        textViewMagic.setText(BatteryFragment.this.getString(BatteryFragment.this.ultraTexts[this.step]) + "...");
                        ++this.step;
                     }
                  }

                  public void onFinish() {
                     remainingContainer.setVisibility(View.VISIBLE);
                     magicContainer.setVisibility(View.GONE);
                     // The ultra estimate is shown and persisted only here. A cancelled sequence
                     // leaves battery_remained unchanged, though changes already made by earlier
                     // ticks stay.
                     textViewRemainBattery.setText(StringUtils.INSTANCE.minutesToHoursString(ultraMinutes));
                     SharedPrefsUtils.INSTANCE.putInt(view.getContext(), "battery_remained", ultraMinutes);
                     OnAdsShowListener adsListener = BatteryFragment.this.listener;
                     if (adsListener != null) {
                        adsListener.onAdsShow();
                     }

                  }
               };
               CountDownTimer newTimer = BatteryFragment.this.countDownTimer;
               if (newTimer != null) {
                  newTimer.start();
               }

            }
         });
         buttonThree.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
               remainingContainer.setVisibility(View.GONE);
               magicContainer.setVisibility(View.VISIBLE);
               CountDownTimer runningTimer = BatteryFragment.this.countDownTimer;
               if (runningTimer != null) {
                  runningTimer.cancel();
               }

               BatteryFragment fragment = BatteryFragment.this;
               // Extreme runs 5 × 2000 = 10000 ms and matches ultra, except that Wi-Fi and
               // Bluetooth go off with the fifth message instead of the fourth.
               fragment.countDownTimer = new CountDownTimer(fragment.extremeTexts.length * 2000, 2000L) {
                  private int step;

                  public void onTick(long millisUntilFinished) {
                     if (this.step < BatteryFragment.this.extremeTexts.length) {
                        if (this.step == 1) {
                           SystemUtils.INSTANCE.changeScreenBright(view.getContext(), 25);
                        } else if (this.step == 4) {
                           SystemUtils.INSTANCE.disableWiFi(view.getContext());
                           SystemUtils.INSTANCE.disableBluetooth();
                        }

                        textViewMagic.setText(BatteryFragment.this.getString(BatteryFragment.this.extremeTexts[this.step]) + "...");
                        ++this.step;
                     }
                  }

                  public void onFinish() {
                     remainingContainer.setVisibility(View.VISIBLE);
                     magicContainer.setVisibility(View.GONE);
                     // Shows and saves the extreme estimate, then notifies the host as the other
                     // modes do.
                     textViewRemainBattery.setText(StringUtils.INSTANCE.minutesToHoursString(extremeMinutes));
                     SharedPrefsUtils.INSTANCE.putInt(view.getContext(), "battery_remained", extremeMinutes);
                     OnAdsShowListener adsListener = BatteryFragment.this.listener;
                     if (adsListener != null) {
                        adsListener.onAdsShow();
                     }

                  }
               };
               CountDownTimer newTimer = BatteryFragment.this.countDownTimer;
               if (newTimer != null) {
                  newTimer.start();
               }

            }
         });
      } else {
         // Without a battery intent no estimates exist, so the button listeners are never set and
         // taps do nothing.
         Log.d("BatteryFragment", "batteryStatus == null");
      }

      return view;
   }

   /**
    * Takes the host as ad listener only when it implements OnAdsShowListener; with other hosts,
    * sequences finish without a callback.
    */
   public void onAttach(@NotNull Context context) {
      super.onAttach(context);
      if (context instanceof OnAdsShowListener) {
         this.listener = (OnAdsShowListener)context;
      }

   }

   public void onDetach() {
      super.onDetach();
      // Drops the host reference so later null checks skip the callback.
      this.listener = null;
   }

   public void onDestroyView() {
      super.onDestroyView();
      // Cancels the running sequence along with the view, so no tick or finish callback touches
      // views or settings after the hierarchy is gone.
      CountDownTimer timer = this.countDownTimer;
      if (timer != null) {
         timer.cancel();
      }

   }

   /**
    * Fills the message arrays and the random source; the array lengths drive the timer durations
    * and step bounds in onCreateView.
    */
   public BatteryFragment() {
      this.extremeTexts = new int[]{R.string.decrease_90, R.string.decrease_performance, R.string.closing_background_apps, R.string.locking_apps, R.string.closing_power_consumption};
      this.random = new Random();
      this.ultraTexts = new int[]{R.string.decrease_80, R.string.decrease_performance, R.string.closing_background_apps, R.string.closing_system_services};
   }
}
