/*
 * Shows a CPU temperature screen, coloured blue below 30 degrees and red at or above it.
 * onCreateView binds the views. onActivityCreated then either reuses a reading cached within the
 * last ten minutes or registers a battery-changed receiver. makeTemperature paints every reading.
 * A button press while not cooled waits one to five seconds, then stores a random value of 20 to
 * 27 with a timestamp, repaints and calls the attached OnAdsShowListener. onDestroyView releases
 * the pending task and the receiver.
 */
package net.ralrilin.cleaner2020.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Random;

import net.ralrilin.cleaner2020.OnAdsShowListener;
import net.ralrilin.cleaner2020.R;
import net.ralrilin.cleaner2020.utils.FontUtils;
import net.ralrilin.cleaner2020.utils.SharedPrefsUtils;
import net.ralrilin.cleaner2020.views.ThemperatureView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CoolerFragment extends Fragment {

  private ThemperatureView circleProgressBar;
  private LinearLayout buttonCold;
  /**
   * Set in onAttach only when the host implements OnAdsShowListener, and cleared in onDetach, so
   * it may be null.
   */
  public OnAdsShowListener listener;
  /**
   * Tied to the looper of the creating thread; its queue is emptied in onDestroyView.
   */
  public final Handler handler = new Handler();
  public final Random random = new Random();
  private TextView textViewTitle;
  private TextView textViewDescription;
  private TextView textViewButtonTitle;
  private TextView textViewCoolerTitle;
  private TextView textViewCoolingCpu;
  /**
   * Set when a cached reading is replayed, when a cooling run finishes, or when makeTemperature
   * sees a value below 30; nothing here resets it to false, and while true the button only shows a
   * toast.
   */
  public boolean isCooled;


  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Example: a timestamp 4 minutes old gives 240000 ms, which is not above 600000, so the stored
    // temperature is reused instead of reading the battery.
    long cpuTimestamp = SharedPrefsUtils.INSTANCE.getLong(
        getActivity().getApplicationContext(),
        "temperature_timestamp");
    // 10 minutes to ms
    if ((System.currentTimeMillis() - cpuTimestamp) > (10 * 60 * 1000)) {
      // Kept in a field so onDestroyView can unregister it; battery-changed is a sticky broadcast,
      // so registering also delivers the current value to onReceive.
      mBatInfoReceiver = new BatInfoReceiver();
      FragmentActivity activity = getActivity();
      if (activity != null) {
        activity.registerReceiver(mBatInfoReceiver,
            new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
      }
      Log.d("CoolerFragment", "temp -> " + mBatInfoReceiver.getTemp());
    } else {
      // isCooled is set here regardless of the value, so the button stays in toast mode.
      final int temperature = SharedPrefsUtils.INSTANCE.getInt(
          getActivity().getApplicationContext(),
          "temperature");
      isCooled = true;
      makeTemperature(temperature);
    }
  }

  @Override
  public View onCreateView(
      @NotNull final LayoutInflater inflater,
      @Nullable final ViewGroup container,
      @Nullable final Bundle savedInstanceState
  ) {
    View view = inflater.inflate(R.layout.fragment_cooler, container, false);
    textViewTitle = view.findViewById(R.id.textViewTitle);
    textViewDescription = view.findViewById(R.id.textViewDescription);
    textViewButtonTitle = view.findViewById(R.id.textViewButtonTitle);
    textViewCoolerTitle = view.findViewById(R.id.textViewJunkTitle);
    textViewCoolingCpu = view.findViewById(R.id.textViewMagic);

    if (textViewTitle != null) {
      textViewTitle.setTypeface(FontUtils.INSTANCE.getExoBold(view.getContext()));
    }

    if (textViewDescription != null) {
      textViewDescription.setTypeface(FontUtils.INSTANCE.getExoRegular(view.getContext()));
    }

    if (textViewButtonTitle != null) {
      textViewButtonTitle.setTypeface(FontUtils.INSTANCE.getExoBold(view.getContext()));
    }
    if (textViewCoolerTitle != null) {
      textViewCoolerTitle.setTypeface(FontUtils.INSTANCE.getExoBold(view.getContext()));
    }
    if (textViewCoolingCpu != null) {
      textViewCoolingCpu.setTypeface(FontUtils.INSTANCE.getExoRegular(view.getContext()));
    }
    circleProgressBar = view.findViewById(R.id.circleProgress);
    if (circleProgressBar != null) {
      circleProgressBar.setStartValue(0);
    }
    // Unlike the text views these two are used without null checks, so the layout has to contain
    // them.
    final LinearLayout magicContainer = view.findViewById(R.id.magicContainer);
    final LinearLayout titleView = view.findViewById(R.id.titleView);
    titleView.setVisibility(View.VISIBLE);
    magicContainer.setVisibility(View.GONE);
    buttonCold = view.findViewById(R.id.buttonCold);
    if (buttonCold != null) {
      buttonCold.setOnClickListener(new View.OnClickListener() {

        @Override
        public final void onClick(View view) {
          if (isCooled) {
            Toast.makeText(
                getContext(),
                getString(R.string.cpu_good_description),
                Toast.LENGTH_SHORT)
                .show();
          } else {
            titleView.setVisibility(View.GONE);
            magicContainer.setVisibility(View.VISIBLE);
            // Blocks further clicks from queueing another run while this one is pending.
            view.setEnabled(false);
            handler.postDelayed(
                new Runnable() {

                  @Override
                  public final void run() {
                    // nextInt(8) gives 0 to 7, so the value is 20 to 27, always under 30, and
                    // makeTemperature paints the blue state.
                    int temperature = random.nextInt(8) + 20;
                    // Saved together with the timestamp so onActivityCreated within ten minutes
                    // replays this value.
                    SharedPrefsUtils.INSTANCE.putInt(
                        view.getContext(),
                        "temperature",
                        temperature);
                    SharedPrefsUtils.INSTANCE.putLong(
                        view.getContext(),
                        "temperature_timestamp",
                        System.currentTimeMillis());
                    isCooled = true;
                    makeTemperature(temperature);
                    view.setEnabled(true);
                    titleView.setVisibility(View.VISIBLE);
                    magicContainer.setVisibility(View.GONE);
                    // Read when the task runs, so after a detach it is null and no ad callback
                    // fires.
                    OnAdsShowListener listener = CoolerFragment.this.listener;
                    if (listener != null) {
                      listener.onAdsShow();
                    }
                  }
                },
                (random.nextInt(5) + 1) * 1000
            );
          }
        }
      });
    }
    return view;
  }

  /**
   * Below 30 the texts and button turn blue with the good messages and isCooled is set; at 30 or
   * more they turn red with the bad messages and isCooled is left unchanged, so a battery reading
   * of 35 leaves the button able to start a run.
   */
  public final void makeTemperature(int temperature) {
    if (temperature < 30) {
      isCooled = true;
      if (textViewTitle != null) {
        textViewTitle.setTextColor(ContextCompat.getColor(
            textViewTitle.getContext(),
            R.color.buttonBlue));
      }
      if (textViewDescription != null) {
        textViewDescription
            .setTextColor(ContextCompat
                .getColor(
                    textViewDescription.getContext(),
                    R.color.buttonBlue));
      }
      if (buttonCold != null) {
        buttonCold.setBackgroundResource(R.drawable.background_rounded_blue);
      }
      if (textViewTitle != null) {
        textViewTitle.setText(getString(R.string.cpu_good_title));
      }
      if (textViewDescription != null) {
        textViewDescription.setText(getString(R.string.cpu_good_description));
      }
    } else {
      if (textViewTitle != null) {
        textViewTitle.setTextColor(ContextCompat.getColor(
            textViewTitle.getContext(),
            R.color.progressGradientRed));
      }
      if (textViewDescription != null) {
        textViewDescription
            .setTextColor(ContextCompat
                .getColor(
                    textViewDescription.getContext(),
                    R.color.progressGradientRed));
      }
      if (buttonCold != null) {
        buttonCold.setBackgroundResource(R.drawable.background_rounded_red);
      }
      if (textViewTitle != null) {
        textViewTitle.setText(getString(R.string.cpu_bad_title));
      }
      if (textViewDescription != null) {
        textViewDescription.setText(getString(R.string.cpu_bad_description));
      }
    }

    if (circleProgressBar != null) {
      circleProgressBar.setValueWithAnimation(temperature);
    }
  }

  @Override
  public void onAttach(@NotNull Context context) {
    super.onAttach(context);
    if (context instanceof OnAdsShowListener) {
      listener = ((OnAdsShowListener) context);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // A null token removes every pending callback, so an unfinished cooling run never writes its
    // temperature.
    handler.removeCallbacksAndMessages(null);
    FragmentActivity activity = getActivity();
    // The receiver is only registered when no recent cached temperature was found
    if (activity != null && mBatInfoReceiver != null) {
      activity.unregisterReceiver(mBatInfoReceiver);
      mBatInfoReceiver = null;
    }
  }

  /* CPU Things */
  private BatInfoReceiver mBatInfoReceiver;

  /**
   * Acts on the first broadcast only: isSet latches after painting, so later battery updates are
   * ignored.
   */
  private final class BatInfoReceiver extends BroadcastReceiver {

    private int temp;
    private boolean isSet;

    public final int getTemp() {
      return this.temp;
    }

    public final void setTemp(int temp) {
      this.temp = temp;
    }

    public final boolean isSet() {
      return this.isSet;
    }

    public final void setSet(boolean isSet) {
      this.isSet = isSet;
    }

    @Override
    public void onReceive(@NotNull Context context, @NotNull Intent intent) {
      if (!this.isSet) {
        // The extra is in tenths of a degree Celsius, so 312 becomes 31 through integer division;
        // a missing extra gives 0.
        this.temp = intent.getIntExtra("temperature", 0) / 10;
        Log.d("CoolerFragment", "triggered -> " + this.temp);
        makeTemperature(this.temp);
        this.isSet = true;
      }
    }
  }
  /* /CPU Things */

}
