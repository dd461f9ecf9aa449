/*
 * Adds a bold percentage, drawn in the centre over whatever RoundedProgressView paints. init
 * creates a paint with a bold font from the assets, initSizes scales that paint to half of the
 * inherited mFirstRadius whenever sizes are recomputed, and onDraw writes mCurrentValue followed
 * by a percent sign after the parent has drawn.
 */
package net.ralrilin.cleaner2020.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import net.ralrilin.cleaner2020.R;

public class EnergyView extends RoundedProgressView {
  
  private Paint mFirstTextPaint;
  
  public EnergyView(Context context) {
    super(context);
  }

  public EnergyView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public EnergyView(
      Context context,
      @Nullable AttributeSet attrs,
      int defStyle
  ) {
    super(context, attrs, defStyle);
  }

  @Override
  public void init(Context context) {
    super.init(context);
    // Fonts are read from the app's assets folder; only the bold typeface is kept, for the
    // percentage paint.
    Typeface exoBold = Typeface.createFromAsset(context.getAssets(), "fonts/Exo2_Bold.ttf");
    Typeface.createFromAsset(context.getAssets(), "fonts/Exo2_Regular.ttf");
  
    mFirstTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mFirstTextPaint.setColor(getResources().getColor(R.color.progressFirstText));
    mFirstTextPaint.setTextAlign(Paint.Align.CENTER);
    mFirstTextPaint.setTypeface(exoBold);
  }

  @Override
  public void initSizes(int widthSize, int heightSize) {
    super.initSizes(widthSize, heightSize);
    mFirstTextPaint.setTextSize(
        mFirstRadius * 0.5f);
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float centerY = mWidth / 2f;

    // Lowering the baseline by a third of the text size places the digits near the vertical middle
    // instead of above it.
    float targetTextY =
        centerY + (mFirstTextPaint.getTextSize() / 3f);
    canvas.drawText(
        mCurrentValue + "%", centerY, targetTextY, mFirstTextPaint);
    
  }
}
