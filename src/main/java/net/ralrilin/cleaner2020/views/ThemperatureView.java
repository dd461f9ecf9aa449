/*
 * Extends the circular gauge to show a number with a degree sign in its center, and colours the
 * arc with a red gradient at 30 and above and a blue gradient below 30. The bold text paint is
 * built in init, which the parent constructors call. Both shaders are rebuilt on every measure.
 * The shader is chosen from the stored value after measuring and from the incoming value in each
 * setter, so the colour changes before the arc animates to the new value.
 */
package net.ralrilin.cleaner2020.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import net.ralrilin.cleaner2020.R;

public class ThemperatureView extends RoundedProgressView {
    private Paint mFirstTextPaint;

    private SweepGradient redShader;
    private SweepGradient blueShader;

    public ThemperatureView(Context context) {
        super(context);
    }

    public ThemperatureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemperatureView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        super.init(context);

        Typeface textTypefaceBold = Typeface.createFromAsset(context.getAssets(),"fonts/Exo2_Bold.ttf");
        Typeface.createFromAsset(context.getAssets(),"fonts/Exo2_Regular.ttf");
        mFirstTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFirstTextPaint.setColor(getResources().getColor(R.color.progressFirstText));
        mFirstTextPaint.setTextAlign(Paint.Align.CENTER);
        mFirstTextPaint.setTypeface(textTypefaceBold);

    }

    @Override
    public void initSizes(int width, int height) {
        super.initSizes(width, height);
        // Text height follows the inner ring radius, e.g. a first radius of 100 gives 50 px text.
        mFirstTextPaint.setTextSize(mFirstRadius * 0.5f);

        // Recomputed the same way as the parent's side length, so the shaders share the arc's
        // center.
        int desiredSize = Math.max(width, height);

        float centerX = desiredSize / 2f;
        float centerY = desiredSize / 2f;

        // With null positions, the three colours are spread evenly around the sweep.
        redShader = new SweepGradient(centerX, centerY, new int[] { ContextCompat.getColor(getContext(), R.color.progressGradientFirst), ContextCompat.getColor(getContext(), R.color.progressGradientRed), ContextCompat.getColor(getContext(), android.R.color.white) }, null);
        blueShader = new SweepGradient(centerX, centerY, new int[] { ContextCompat.getColor(getContext(), R.color.progressGradientFirst), ContextCompat.getColor(getContext(), R.color.progressGradientSecond) }, null);

        Matrix matrix = new Matrix();
        matrix.setRotate(-90, centerX, centerY);
        redShader.setLocalMatrix(matrix);
        blueShader.setLocalMatrix(matrix);

        // Uses the clamped stored value, so anything above the maximum still counts as hot.
        if (mCurrentValue >= 30) {
            mProgressPaint.setShader(redShader);
        } else {
            mProgressPaint.setShader(blueShader);
        }
    }

    @Override
    public void setStartValue(int progress) {
        // The same rule for a value set after layout, as initSizes only runs on measure.
        mProgressPaint.setShader(progress >= 30 ? redShader : blueShader);
        super.setStartValue(progress);
    }

    @Override
    public void setValueWithAnimation(int value) {
        if (value >= 30) {
            mProgressPaint.setShader(redShader);
        } else {
            mProgressPaint.setShader(blueShader);
        }
        // Redraws right away so the new colour appears even if the parent returns early for an
        // unchanged value.
        invalidate();
        super.setValueWithAnimation(value);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float textOffsetX = mWidth / 2f;
        // Lowering the baseline by a third of the text size roughly centres the digits vertically
        // in the ring.
        float textOffsetY = mWidth / 2f + mFirstTextPaint.getTextSize() / 3;
        // Shows the clamped target value even while the arc is still animating toward it.
        canvas.drawText(mCurrentValue + "°", textOffsetX, textOffsetY, mFirstTextPaint);

    }

}
