/*
 * Builds a memory-booster screen that fills its views from total and available RAM, a random count
 * of running processes and values saved in shared preferences by an earlier run. onCreateView
 * reads the memory figures, picks which layout to show from the time of the last check, and sets
 * the percent and used/total labels and the circle view. Pressing the optimize button shows the
 * progress layout, then after a random delay raises the available figure by a random amount. It
 * redraws the views, saves the time, available memory and process count for the next visit, and
 * tells the host listener. The handler, random generator and listener fields are shared by the
 * view code and the delayed task, and onDestroyView clears the handler's queue.
 */
package net.ralrilin.cleaner2020.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Random;

import net.ralrilin.cleaner2020.OnAdsShowListener;
import net.ralrilin.cleaner2020.R;
import net.ralrilin.cleaner2020.utils.FontUtils;
import net.ralrilin.cleaner2020.utils.MemoryUtils;
import net.ralrilin.cleaner2020.utils.SharedPrefsUtils;
import net.ralrilin.cleaner2020.views.BoosterView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BoosterFragment extends Fragment {

    /**
     * Set in onAttach only when the host context implements OnAdsShowListener, cleared in
     * onDetach, and called at the end of each finished optimization.
     */
    @Nullable
    public OnAdsShowListener listener;
    /**
     * Holds the delayed result of an optimization; onDestroyView removes anything still queued
     * here.
     */
    public final Handler handler = new Handler();
    /**
     * Shared source for the process count, the memory offsets, the amount freed and the delay.
     */
    public final Random random = new Random();

    public BoosterFragment() {

    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root =  inflater.inflate(R.layout.fragment_booster, container, false);

        final TextView numberActiveProcesses = root.findViewById(R.id.textView2);
        final TextView percent = root.findViewById(R.id.textView3);
        final TextView textViewRunningProcesses = root.findViewById(R.id.textViewRunningProcesses);
        final TextView textViewRamUsage = root.findViewById(R.id.textViewRamUsage);
        final TextView textViewAllIsGood = root.findViewById(R.id.textViewAllIsGood);
        final TextView textViewRam1 = root.findViewById(R.id.textViewRam1);
        final TextView textViewRam2 = root.findViewById(R.id.textViewRam2);
        final TextView textViewRunning1 = root.findViewById(R.id.textViewRunning1);
        final TextView textViewRunning2 = root.findViewById(R.id.textViewRunning2);
        final TextView textViewDeviceBooster = root.findViewById(R.id.textViewDeviceBooster);
        final TextView textViewOptimizingTitle = root.findViewById(R.id.textViewOptimizingTitle);

        numberActiveProcesses.setTypeface(FontUtils.INSTANCE.getExoBold(root.getContext()));
        percent.setTypeface(FontUtils.INSTANCE.getExoBold(root.getContext()));
        textViewRunningProcesses.setTypeface(FontUtils.INSTANCE.getExoRegular(root.getContext()));
        textViewRamUsage.setTypeface(FontUtils.INSTANCE.getExoRegular(root.getContext()));
        textViewRam1.setTypeface(FontUtils.INSTANCE.getExoBold(root.getContext()));
        textViewRam2.setTypeface(FontUtils.INSTANCE.getExoRegular(root.getContext()));
        textViewRunning1.setTypeface(FontUtils.INSTANCE.getExoBold(root.getContext()));
        textViewRunning2.setTypeface(FontUtils.INSTANCE.getExoRegular(root.getContext()));
        textViewDeviceBooster.setTypeface(FontUtils.INSTANCE.getExoBold(root.getContext()));
        textViewAllIsGood.setTypeface(FontUtils.INSTANCE.getExoBold(root.getContext()));
        textViewOptimizingTitle.setTypeface(FontUtils.INSTANCE.getExoRegular(root.getContext()));

        // Written by the delayed task after an optimization; compared with the current time below
        // to choose between the optimize button and the good-state layout.
        long lastCheck = SharedPrefsUtils.INSTANCE.getLong(root.getContext(), "last_booster_check");

        final long currentTime = System.currentTimeMillis();

        final Button optimizeButton = root.findViewById(R.id.buttonOptimize);
        final LinearLayout progressLayout = root.findViewById(R.id.progressView);
        final LinearLayout isGoodDeviceLayout = root.findViewById(R.id.phoneIsGoodView);

        // Records whether getActivity() was non-null; if it is null, only the fonts are set, and
        // the button gets no click listener.
        boolean isActivityStarted;
        long tempMemoryHolder = 0;

        {
            if (getActivity() != null) {
                tempMemoryHolder = MemoryUtils.INSTANCE.getFullRam(getActivity());
                isActivityStarted = true;
            } else {
                isActivityStarted = false;
            }

        }
        if (isActivityStarted){
            final long totalMemory = tempMemoryHolder;
            long tempMemoryHolder1 = 0;
            {
                if (getActivity() != null) {
                    tempMemoryHolder1 =  MemoryUtils.INSTANCE.getAvailRam(getActivity());
                    isActivityStarted = true;
                } else {
                    isActivityStarted = false;
                }
            }
            if (isActivityStarted){
                long availMemory = tempMemoryHolder1;
                // Shown process count, from 5 to 9.
                int randomNumber = random.nextInt(5) + 5;
                // A positive value saved by an earlier optimization replaces the live reading,
                // plus 0 to 19; for example a saved 1500.0 gives 1500 to 1519.
                double availMemFloat =  SharedPrefsUtils.INSTANCE.getDouble(root.getContext(), "avail_memory");
                if (availMemFloat > 0) {
                    availMemory = (long) (availMemFloat + random.nextInt(20));
                }
                // Keeps available below total: with a total of 4000 the value becomes 3801 to
                // 3900, because the subtracted amount is 100 to 199.
                if (availMemory >= totalMemory) {
                    availMemory = totalMemory - (random.nextInt(100) + 100);
                }
                // Offer optimization again only when the last check is older than five minutes
                if (currentTime - lastCheck > 300000L) {
                    isGoodDeviceLayout.setVisibility(View.GONE);
                    optimizeButton.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                } else {
                    isGoodDeviceLayout.setVisibility(View.VISIBLE);
                    optimizeButton.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    // After a recent check the shown count never exceeds the saved one; a random 8
                    // with 6 saved shows 6.
                    int runningPreviouslySaved = SharedPrefsUtils.INSTANCE.getInt(root.getContext(), "running_processes");
                    if (runningPreviouslySaved > 0) {
                        randomNumber = Math.min(randomNumber, runningPreviouslySaved);
                    }
                }

                numberActiveProcesses.setText(String.valueOf(randomNumber));

                // The used share in percent. For example, a total of 4000 with 1000
                // available gives 75.0.
                final double usedInPercents = 100 - (double) availMemory / totalMemory * 100;

                // new BigDecimal(double) takes the exact binary value, which is then rounded
                // half-even to one decimal.
                percent.setText(new BigDecimal(usedInPercents).setScale(1, RoundingMode.HALF_EVEN) + " %");

                Log.d("BoosterFragment", "totalMemory: " + totalMemory + "; availMemory:" + availMemory);

                final long usedMemory = totalMemory - availMemory;
                // The labels treat the memory figures as megabytes: 1024 or more shows as GB, so a
                // total of 3900 shows "/ 3.81 GB", and less shows the raw number as MB with two
                // decimals.
                double usedMemGb = (double) usedMemory / 1024;
                if (((double) totalMemory / 1024) >= 1) {
                    double totalMemoryGb = (double) totalMemory / 1024;
                    textViewRam2.setText("/ " + new BigDecimal(totalMemoryGb).setScale(2, RoundingMode.HALF_EVEN) + " GB");
                } else {

                    textViewRam2.setText("/ " + new BigDecimal(totalMemory).setScale(2, RoundingMode.HALF_EVEN) + " MB");
                }

                final String usedMemoryText;
                if (usedMemGb >= 1) {
                    usedMemoryText = new BigDecimal(usedMemGb).setScale(2, RoundingMode.HALF_EVEN) + " GB ";
                    textViewRam1.setText(usedMemoryText);
                } else {
                    usedMemoryText = new BigDecimal(usedMemory).setScale(2, RoundingMode.HALF_EVEN) + " MB ";
                    textViewRam1.setText(usedMemoryText);
                }

                final BoosterView circleProgress = root.findViewById(R.id.circleProgress);
                // The view gets the total as its maximum and the available memory as its start
                // value, both cast to int.
                circleProgress.setMaxValue((int) totalMemory);
                circleProgress.setStartValue((int) availMemory);

                // Effectively final copies so the click listener and the delayed task can capture
                // them.
                final long finalAvailMemory = availMemory;
                final int finalRandomNumber = randomNumber;

                optimizeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        progressLayout.setVisibility(View.VISIBLE);
                        optimizeButton.setVisibility(View.GONE);
                        isGoodDeviceLayout.setVisibility(View.GONE);

                        double needToAddMb;
                        final double availMemoryFloat;
                        final double percentFloat;

                        // 0 to 9000 ms in whole seconds; a 0 runs the task on the next pass of the
                        // handler.
                        final int delay = random.nextInt(10) * 1000;

                        // Below 70 % used, 7 to 26 percent of available is added. finalAvailMemory
                        // / 100 is long division, so 1234 gives 12, and the result is 84 to 312.
                        if (usedInPercents < 70) {
                            availMemoryFloat = (double) finalAvailMemory;
                            percentFloat = (double) (finalAvailMemory / 100);
                            double percentToAdd = (double) random.nextInt(20) + 7;
                            needToAddMb = percentFloat * percentToAdd;
                            Log.d("BoosterFragment", "0 usedInPercents: " + usedInPercents + "; availMemory: " + finalAvailMemory + " needToAddMb: " + needToAddMb + " totalMemory: " + totalMemory);
                            // If that would pass the total, the gap between total and available,
                            // divided by 1 to 4 in long division, is used instead.
                            if (availMemoryFloat + needToAddMb > totalMemory) {
                                needToAddMb = (totalMemory - finalAvailMemory) / (random.nextInt(4) + 1);
                                Log.d("BoosterFragment", "1 usedInPercents: " + usedInPercents + "; availMemory: " + finalAvailMemory + " needToAddMb: " + needToAddMb + " totalMemory: " + totalMemory);
                            }
                            Log.d("BoosterFragment", "2 usedInPercents: " + usedInPercents + "; availMemory: " + finalAvailMemory + " needToAddMb: " + needToAddMb + " totalMemory: " + totalMemory);
                        } else {
                            // At 70 % or more used, a quarter up to all of the gap is added; a
                            // total of 4000 with 1000 available and a divisor of 3 adds 1000.
                            needToAddMb = (totalMemory - finalAvailMemory) / (random.nextInt(4) + 1);
                            Log.d("BoosterFragment", "3 usedInPercents: " + usedInPercents + "; availMemory: " + finalAvailMemory + " needToAddMb: " + needToAddMb + " totalMemory: " + totalMemory);
                        }
                        Log.d("BoosterFragment", "4 usedInPercents: " + usedInPercents + "; availMemory: " + finalAvailMemory + " needToAddMb: " + needToAddMb + " totalMemory: " + totalMemory);
                        final double finalNeedToAddMb = needToAddMb;
                        // Runs on the handler after the delay unless onDestroyView has removed it
                        // first.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);
                                optimizeButton.setVisibility(View.GONE);
                                isGoodDeviceLayout.setVisibility(View.VISIBLE);
                                // Recomputes used memory, the GB or MB label and the percent with
                                // the same thresholds and rounding as onCreateView, using the
                                // raised available figure.
                                double availMemoryNow = (double) finalAvailMemory + finalNeedToAddMb;
                                double usedMemoryNow = (double) totalMemory - availMemoryNow;
                                double usedMemoryGb = usedMemoryNow / 1024;
                                String memoryNowText;
                                if (usedMemoryGb >= 1) {
                                    memoryNowText = new BigDecimal(usedMemoryGb).setScale(2, RoundingMode.HALF_EVEN) + " GB ";
                                    textViewRam1.setText(memoryNowText);
                                } else {
                                    memoryNowText = new BigDecimal(usedMemoryNow).setScale(2, RoundingMode.HALF_EVEN) + " MB ";
                                    textViewRam1.setText(memoryNowText);
                                }
                                double usedInPercents = 100 - availMemoryNow / (double) totalMemory * 100;
                                percent.setText(new BigDecimal(usedInPercents).setScale(1, RoundingMode.HALF_EVEN) + " %");
                                // Animates the circle from its start value to the new available
                                // amount.
                                circleProgress.setValueWithAnimation((int) availMemoryNow);
                                // The process count drops by 0 or 1.
                                int randomNumberNow = finalRandomNumber - random.nextInt(2);
                                long currentMillis = System.currentTimeMillis();
                                // Saved so that a visit within the next five minutes shows the
                                // good-state layout and starts from these figures.
                                SharedPrefsUtils.INSTANCE.putLong(v.getContext(), "last_booster_check", currentMillis);
                                SharedPrefsUtils.INSTANCE.putDouble(v.getContext(), "avail_memory", availMemoryNow);
                                SharedPrefsUtils.INSTANCE.putInt(v.getContext(), "running_processes", randomNumberNow);
                                Log.d("BoosterFragment", "put to storage: last_booster_check " + currentMillis + "; avail_memory: " + availMemoryNow + "; running_processes: " + finalRandomNumber);
                                numberActiveProcesses.setText(String.valueOf(randomNumberNow));
                                // Read once into a local so the null check and the call use the
                                // same reference, since onDetach clears the field.
                                OnAdsShowListener adsListener = listener;
                                if (adsListener != null) {
                                    adsListener.onAdsShow();
                                }
                            }
                        }, delay);
                    }
                });
            }
        }



        return root;
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Hosts that do not implement OnAdsShowListener leave the listener null, and no callback
        // is made.
        if (context instanceof OnAdsShowListener) {
            listener = (OnAdsShowListener) context;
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
        // A null token removes every queued callback and message, so a pending optimization result
        // does not update views or preferences after the view is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

}
