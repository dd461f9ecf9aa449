/*
 * Draws a square gauge: a ring of tick marks five degrees apart, coloured up to the angle of the
 * current value, with a percentage, the raw value and a battery label showing the maximum in the
 * middle. onMeasure makes the view square through initSizes, which derives every radius,
 * rectangle, stroke and text size from the side length. The setters clamp the value, turn it into
 * mCurrentAngle and redraw. Two ValueAnimators feed mAnimationProgress, which onDraw uses to blend
 * from mOldAngleValue to mCurrentAngle while mIsAnimate is set. init must run before initSizes,
 * because initSizes writes to the paints that init creates.
 */
package net.ralrilin.cleaner2020.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.lifecycle.Observer;

import net.ralrilin.cleaner2020.R;

public class CircleProgressBar extends View implements Observer<Integer> {

  /**
   * Length of the start-up fill for a full circle; startAnimation scales it by the share of the
   * circle to cover.
   */
  private static final long ANIMATION_DURATION = 3000;
  /**
   * Fixed length in milliseconds of each value-change animation.
   */
  private static final long UPDATE_ANIMATION = 300;
  private static final float MAX_ANGLE = 360;

  private float mMinRadius;
  private float mAreaRadius;
  private float mCenterRadius;
  /**
   * Value at which the current or last animation started; it is compared with mCurrentValue to
   * decide whether anything needs to move.
   */
  private float mOldValue;
  private int mWidth;
  private int mHeight;
  /**
   * Sweep in degrees of mCurrentValue out of mMaxValue, kept between 0 and 360 by the clamping in
   * setCurrentValue.
   */
  private float mCurrentAngle = 0;
  private int mCurrentValue = 0;
  private float mOldAngleValue;
  private String mSubProcentText;

  /**
   * Animator fraction of the running animation, reset to 0 when it ends; onDraw reads it only
   * while mIsAnimate is true.
   */
  public float mAnimationProgress = 0;
  public boolean mIsAnimate = false;
  private Paint mProgressLinePaint;
  private Paint mEmptyProgressLinePaint;
  private Paint mCurrentProgressTextPaint;
  private Paint mBackgroundPaint;
  private Paint mBackgroundGrayPaint;
  private Paint mTargetPercentTextPaint;
  private Paint mTargetProgressTextPaint;
  private RectF mBackgroundRectF;
  private RectF mBackgroundGrayRectF;
  private ValueAnimator mProgressAnimator;
  private ValueAnimator mProgressChangeAnimator;
  private int mMaxValue = 1000;
  private String mTargetString = String.valueOf(mMaxValue);
  /**
   * Text of the last value passed to setCurrentValue, kept unclamped, so 1200 with a maximum of
   * 1000 still reads 1200 while the ring stays full.
   */
  private String mValueString = String.valueOf(mCurrentValue);


  public CircleProgressBar(Context context) {
    super(context);
    init(context);
  }

  public CircleProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    initSizes(widthSize, heightSize);
    super.onMeasure(
        MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.getMode(widthMeasureSpec)),
        MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.getMode(heightMeasureSpec)));
  }

  /**
   * For a 550 pixel side: outer radius 275, inner radius 200, ring width 75, tick centre radius
   * 237.5, outer rectangle inset 37.5, grey ring inset about 66.7, tick stroke 5, value text 140
   * and the two small texts 28.
   */
  private void initSizes(int widthSize, int heightSize) {
    int size = Math.max(widthSize, heightSize);
    mWidth = size;
    mHeight = size;
    mAreaRadius = size / 2f;
    mMinRadius = size / 2.75f;
    float mAreaWidth = mAreaRadius - mMinRadius;
    mCenterRadius = mMinRadius + (mAreaWidth / 2);

    mBackgroundRectF = new RectF(mAreaWidth / 2, mAreaWidth / 2, mWidth - (mAreaWidth / 2), mHeight - (mAreaWidth / 2));
    mBackgroundPaint.setStrokeWidth(mAreaWidth);

    float grayBorderPadding = mMinRadius / 3;
    mBackgroundGrayRectF = new RectF(grayBorderPadding, grayBorderPadding, mWidth - grayBorderPadding, mHeight - grayBorderPadding);
    mBackgroundGrayPaint.setStrokeWidth(3);

    float progressWidth = (mAreaWidth / 2) / 7.5f;
    mProgressLinePaint.setStrokeWidth(progressWidth);
    mEmptyProgressLinePaint.setStrokeWidth(progressWidth);

    mCurrentProgressTextPaint.setTextSize(mMinRadius * .7f);
    mTargetProgressTextPaint.setTextSize(mCurrentProgressTextPaint.getTextSize() * .2f);
    mTargetPercentTextPaint.setTextSize(mCurrentProgressTextPaint.getTextSize() * .2f);
    calculateAngleFromProgress();
    invalidate();
  }

  /**
   * With the default maximum of 1000, a value of 250 gives 360 / 1000 * 250 = 90 degrees.
   */
  private void calculateAngleFromProgress() {
    mCurrentAngle = (MAX_ANGLE / mMaxValue) * mCurrentValue;
  }

  /**
   * Sets the value and then replays the fill from zero.
   */
  public void setStartValue(int startValue) {
    setCurrentValue(startValue);
    startAnimation();
  }

  public void setMaxValue(int maxValue) {
    this.mMaxValue = maxValue;
    mTargetString = String.valueOf(this.mMaxValue);
    invalidate();
  }

  /**
   * Only mCurrentValue is clamped to 0..mMaxValue; the displayed text keeps the raw number.
   */
  public void setCurrentValue(int value) {
    mValueString = String.valueOf(value);
    if (value > mMaxValue) {
      this.mCurrentValue = mMaxValue;
    } else if (value < 0) {
      this.mCurrentValue = 0;
    } else {
      this.mCurrentValue = value;
    }

    calculateAngleFromProgress();
    invalidate();
  }

  /**
   * Animates from the shown angle to the new value over UPDATE_ANIMATION ms. The early return
   * compares the raw value with the clamped one, so repeating an out-of-range value gets past it,
   * then finds no change and only redraws.
   */
  public void setValueWithAnimation(int value) {
    if (mCurrentValue == value) {
      return;
    }

    if (!mProgressChangeAnimator.isRunning()) {
      mOldValue = mCurrentValue;
      mOldAngleValue = mCurrentAngle;
      setCurrentValue(value);
     
      if (mOldValue != mCurrentValue) {
        mIsAnimate = true;
        mProgressChangeAnimator.start();
      } else {
        invalidate();
      }
    } else {
      // When a new value arrives mid-animation, the blended angle and value on screen become the
      // new start, so the ring continues from where it is; going from 0 to 180 degrees at progress
      // 0.5 restarts from 90.
      mOldAngleValue = mOldAngleValue + ((mCurrentAngle - mOldAngleValue) * mAnimationProgress);
      mOldValue = mOldValue + ((mCurrentValue - mOldValue) * mAnimationProgress);
      setCurrentValue(value);

      mProgressChangeAnimator.cancel();

      mIsAnimate = mOldValue != mCurrentValue;

      if (mIsAnimate) {
        mProgressChangeAnimator.start();
      } else {
        invalidate();
      }
    }
  }

  /**
   * Fills from zero with FastOutSlowIn over a time proportional to the angle: 90 degrees takes 750
   * ms and a full ring 3000 ms. Nothing starts when the value is 0 or an animation is already
   * marked running.
   */
  public void startAnimation() {
    mOldValue = 0;
    mOldAngleValue = 0;
    calculateAngleFromProgress();
    if (mOldValue != mCurrentValue && !mIsAnimate) {
      mProgressAnimator.setDuration((long) ((mCurrentAngle / MAX_ANGLE) * ANIMATION_DURATION));
      mIsAnimate = true;
      mProgressAnimator.start();
    }

  }

  private void init(Context context) {
    mSubProcentText = mCurrentValue * 100 / mMaxValue + "%";

    mProgressLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mBackgroundGrayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mCurrentProgressTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mTargetProgressTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mTargetPercentTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    mProgressLinePaint.setColor(getResources().getColor(R.color.bgColor));
    mTargetProgressTextPaint.setColor(getResources().getColor(R.color.colorAccent));
    mTargetPercentTextPaint.setColor(getResources().getColor(R.color.colorPrimary));
    mCurrentProgressTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
    mBackgroundPaint.setColor(getResources().getColor(android.R.color.transparent));
    mBackgroundGrayPaint.setColor(getResources().getColor(R.color.shadowColor));

    mProgressLinePaint.setStyle(Paint.Style.STROKE);
    mBackgroundPaint.setStyle(Paint.Style.STROKE);
    mBackgroundGrayPaint.setStyle(Paint.Style.STROKE);
    mCurrentProgressTextPaint.setTextAlign(Paint.Align.CENTER);
    mTargetProgressTextPaint.setTextAlign(Paint.Align.CENTER);
    mTargetPercentTextPaint.setTextAlign(Paint.Align.CENTER);

    // The copy keeps anti-aliasing and the stroke style and differs only in colour; initSizes
    // later gives both paints the same stroke width.
    mEmptyProgressLinePaint = new Paint(mProgressLinePaint);
    mEmptyProgressLinePaint.setColor(getResources().getColor(R.color.colorAccent));

    mProgressAnimator = new ValueAnimator();
    // The animated value runs up to 1 and is used as the fraction of the way from the old angle to
    // the new one.
    mProgressAnimator.setFloatValues(1f);
    mProgressAnimator.setInterpolator(new FastOutSlowInInterpolator());

    mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        mAnimationProgress = (Float) valueAnimator.getAnimatedValue();
        // Once the play time reaches the duration, the animation is marked done and the progress
        // is reset, so later draws use mCurrentAngle alone.
        if (valueAnimator.getDuration() <= valueAnimator.getCurrentPlayTime()) {
          mIsAnimate = false;
          mAnimationProgress = 0;
        }

        postInvalidate();
      }

    });

    mProgressChangeAnimator = new ValueAnimator();
    mProgressChangeAnimator.setFloatValues(1f);
    // No interpolator is set here, unlike the start-up fill.
    mProgressChangeAnimator.setDuration(UPDATE_ANIMATION);

    mProgressChangeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        mAnimationProgress = (Float) animation.getAnimatedValue();
        if (animation.getDuration() <= animation.getCurrentPlayTime()) {
          mIsAnimate = false;
          mAnimationProgress = 0;
        }

        postInvalidate();
      }
    });
  }

  /**
   * Together with the centre helpers below, this gives points on a circle around (mAreaRadius,
   * mAreaRadius); angle 0 lies left of the centre and 90 above it, before onDraw rotates the
   * canvas.
   */
  private float getXfromAngle(float angle, float r) {
    return (float) (Math.cos(Math.toRadians(angle)) * r);
  }

  private float getCenterXfromAngle(float angle, float r) {
    return mAreaRadius - getXfromAngle(angle, r);
  }

  private float getYfromAngle(float angle, float r) {
    return (float) (Math.sin(Math.toRadians(angle)) * r);
  }

  private float getCenterYfromAngle(float angle, float r) {
    return mAreaRadius - getYfromAngle(angle, r);
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawArc(mBackgroundRectF, 0, MAX_ANGLE, false, mBackgroundPaint);
    canvas.drawArc(mBackgroundGrayRectF, 0, MAX_ANGLE, false, mBackgroundGrayPaint);
    canvas.save();
    // Rotating 90 degrees clockwise about the centre moves angle 0 to the top and makes the ticks
    // run clockwise.
    canvas.rotate(90, mWidth / 2f, mWidth / 2f);

    float progressAngle = mCurrentAngle;
    if (mIsAnimate) {
      progressAngle = mOldAngleValue + (((progressAngle - mOldAngleValue)) * mAnimationProgress);
    }

    // Each tick spans the tick centre radius plus and minus a quarter of the ring width, which is
    // half the ring in total.
    float lineLength = (mAreaRadius - mMinRadius) / 4f;

    // Rounds to the nearest tick: 92 degrees gives 18.4, which rounds to 18, so the start is 90;
    // ticks 0 to 85 use the progress paint and 90 to 355 the empty paint.
    int circleLinesStartAngle = Math.round(progressAngle / 5f) * 5;
    for (int i = circleLinesStartAngle; i < MAX_ANGLE; i += 5) {
      canvas.drawLine(
          getCenterXfromAngle(i, mCenterRadius - lineLength),
          getCenterYfromAngle(i, mCenterRadius - lineLength),
          getCenterXfromAngle(i, mCenterRadius + lineLength),
          getCenterYfromAngle(i, mCenterRadius + lineLength),
          mEmptyProgressLinePaint);
    }
    for (int i = 0; i < circleLinesStartAngle; i += 5) {
      canvas.drawLine(
          getCenterXfromAngle(i, mCenterRadius - lineLength),
          getCenterYfromAngle(i, mCenterRadius - lineLength),
          getCenterXfromAngle(i, mCenterRadius + lineLength),
          getCenterYfromAngle(i, mCenterRadius + lineLength),
          mProgressLinePaint);
    }

    canvas.restore();
    // Half the side serves as both the x and the y of the centre because the view is square.
    float centerY = mWidth / 2f;

    // Integer arithmetic on the clamped value, so 255 of 1000 reads 25%.
    mSubProcentText = mCurrentValue * 100 / mMaxValue + "%";

    // The percent line sits above the centre, the value line just below it and the battery line
    // below that, each offset by a fraction of the value text size.
    float subTextY = centerY - (mCurrentProgressTextPaint.getTextSize() / 1.75f);

    if (mSubProcentText != null && !mSubProcentText.isEmpty()) {
      canvas.drawText(String.valueOf(mSubProcentText), centerY, subTextY, mTargetPercentTextPaint);
    }


    float valueTextY = centerY + (mCurrentProgressTextPaint.getTextSize() / 2.75f);

    if (mValueString != null && !mValueString.isEmpty()) {
      canvas.drawText(String.valueOf(mValueString), centerY, valueTextY, mCurrentProgressTextPaint);
    }

    float targetTextY =
        valueTextY + (mCurrentProgressTextPaint.getTextSize() / 2.5f);

    if (mTargetString != null && !mTargetString.isEmpty()) {
      canvas.drawText(
          getResources().getString(R.string.battery).toUpperCase() + " " + mTargetString,
          centerY,
          targetTextY,
          mTargetProgressTextPaint);
    }
  }

  @Override
  public void onChanged(@Nullable Integer integer) {
    requestLayout();
    calculateAngleFromProgress();
  }
}
