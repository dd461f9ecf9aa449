/*
 * Draws three centred text lines over the ring drawn by RoundedProgressView: mCurrentValue in
 * large bold type, a memory label above it and a megabytes unit below it. Paints are created in
 * init and sized in initSizes from mFirstRadius, so init has to run before initSizes or the sizing
 * calls meet null paints. onDraw lets the parent draw first and then places the text.
 */
package net.ralrilin.cleaner2020.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import net.ralrilin.cleaner2020.R;

public class BoosterView extends RoundedProgressView {
    /**
     * Bold paint for the number; its text size also sets the vertical spacing of both labels.
     */
    private Paint mFirstTextPaint;
    private Paint mSecondTextPaint;
    private Paint mThirdTextPaint;

    public BoosterView(Context context) {
        super(context);
    }

    public BoosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(
                context,
                attrs,
                defStyleAttr
        );
    }

    @Override
    public void init(Context context) {
        // The parent's init runs first so its own state exists before the text paints are added.
        super.init(context);
        Typeface exoBold = Typeface.createFromAsset(context.getAssets(), "fonts/Exo2_Bold.ttf");
        Typeface exoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Exo2_Regular.ttf");

        mFirstTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFirstTextPaint.setColor(getResources().getColor(R.color.progressFirstText));
        mFirstTextPaint.setTextAlign(Paint.Align.CENTER);
        mFirstTextPaint.setTypeface(exoBold);
        mSecondTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSecondTextPaint.setColor(getResources().getColor(R.color.progressSecondText));
        mSecondTextPaint.setTextAlign(Paint.Align.CENTER);
        mSecondTextPaint.setTypeface(exoRegular);
        mThirdTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThirdTextPaint.setColor(getResources().getColor(R.color.progressFirstText));
        mThirdTextPaint.setTextAlign(Paint.Align.CENTER);
        mThirdTextPaint.setTypeface(exoRegular);
    }

    @Override
    public void initSizes(int w, int h) {
        super.initSizes(w, h);
        // Sizes scale with the radius: a radius of 200 gives 100 for the number and 30 for each
        // label.
        mFirstTextPaint.setTextSize(mFirstRadius * 0.5f);
        mSecondTextPaint.setTextSize(mFirstRadius * 0.15f);
        mThirdTextPaint.setTextSize(mFirstRadius * 0.15f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both coordinates start from mWidth / 2; the number's baseline sits a third of its text
        // size below that point, so with mWidth 400 and size 100 it is at 233.3.
        canvas.drawText(
                String.valueOf(mCurrentValue), mWidth / 2.0f,
                mWidth / 2.0f + mFirstTextPaint.getTextSize() / 3.0f, mFirstTextPaint
        );
        // The label's baseline is size / 1.4 above the centre, 128.6 in the same example, so it
        // sits above the number.
        canvas.drawText(
                getContext().getString(R.string.memory),
                mWidth / 2.0f, mWidth / 2.0f - mFirstTextPaint.getTextSize() / 1.4f,
                mSecondTextPaint
        );
        // The unit's baseline is size / 1.3 below the centre, 276.9 in the example, just under the
        // number's baseline.
        canvas.drawText(
                getContext().getString(R.string.megabytes),
                mWidth / 2.0f, mWidth / 2.0f + mFirstTextPaint.getTextSize() / 1.3f,
                mThirdTextPaint
        );
    }
}
