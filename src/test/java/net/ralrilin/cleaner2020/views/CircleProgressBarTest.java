/*
 * Robolectric test that sets values on a CircleProgressBar, idles the main looper, then checks the
 * texts and tick line colors that Screens.draw records while drawing the gauge.
 */
package net.ralrilin.cleaner2020.views;

import static net.ralrilin.cleaner2020.Screens.context;
import static org.junit.Assert.assertEquals;

import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.List;

import net.ralrilin.cleaner2020.R;
import net.ralrilin.cleaner2020.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircleProgressBarTest {

    @Test
    public void drawsTheValueItsClampedPercentAndTheBatteryMaximumAndAnimatesAfterAClampedChange() {
        CircleProgressBar gauge = new CircleProgressBar(context());
        gauge.setMaxValue(200);
        gauge.setStartValue(50);
        Screens.idleSeconds(4);
        Screens.Drawing drawing = Screens.draw(gauge);
        assertEquals(List.of("25%", "50", "BATTERY 200"), drawing.texts);
        // 50 of 200 is 25%, and a quarter of the 72 ticks is 18.
        assertEquals(18, filledTicks(drawing));

        gauge.setValueWithAnimation(300);
        Screens.idleSeconds(1);
        drawing = Screens.draw(gauge);
        assertEquals(List.of("100%", "300", "BATTERY 200"), drawing.texts);
        // 300 exceeds the maximum of 200, so the percent and filled ticks cap at 100% and 72,
        // while the value text stays 300.
        assertEquals(72, filledTicks(drawing));
        assertEquals(72, drawing.lineColors.size());

        gauge.setValueWithAnimation(400);
        // The test expects this later setStartValue to win over the animation started just before
        // it.
        gauge.setStartValue(50);
        Screens.idleSeconds(4);
        drawing = Screens.draw(gauge);
        assertEquals(List.of("25%", "50", "BATTERY 200"), drawing.texts);
        assertEquals(18, filledTicks(drawing));
    }

    /**
     * Counts ticks drawn in bgColor, which this test treats as filled.
     */
    private static int filledTicks(Screens.Drawing drawing) {
        return Collections.frequency(drawing.lineColors, ContextCompat.getColor(context(), R.color.bgColor));
    }
}
