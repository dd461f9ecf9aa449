/*
 * Draws a square circular progress gauge: three full background rings, with a gradient arc on top
 * that grows clockwise from twelve o'clock in proportion to the current value out of a maximum.
 * Measuring squares the view and derives every radius, stroke width, rectangle and shader from the
 * side length through initSizes. Values enter through setCurrentValue, setStartValue or
 * setValueWithAnimation, which turn them into an angle. Two animators feed a shared progress
 * fraction that onDraw uses to blend from a remembered old angle to the current one. mIsAnimate,
 * mOldAngleValue and mAnimationProgress form the state passed between the setters, the listeners
 * and onDraw.
 */
package net.ralrilin.cleaner2020.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import net.ralrilin.cleaner2020.R;

public class RoundedProgressView extends View {

    private static final float MAX_ANGLE = 360f;
    private static final long ANIMATION_DURATION = 3000;
    private static final long UPDATE_ANIMATION = 1200;
    /**
     * Fraction of the running animation, moving toward 1; the update listeners reset it to 0 once
     * play time reaches the duration.
     */
    public float mAnimationProgress = 0;

    /**
     * Side length of the square view, set from the larger measured dimension.
     */
    protected int mWidth;
    private int mHeight;
    protected int mCurrentValue = 0;
    /**
     * Sweep in degrees for mCurrentValue; with the default maximum of 100, a value of 25 gives 90.
     */
    private float mCurrentAngle = 0;
    private float mSecondRadius;
    private float mThirdRadius;
    protected float mFirstRadius;
    private float mCenterRadius;
    private float mAreaRadius;
    /**
     * While true, onDraw blends from mOldAngleValue toward mCurrentAngle by mAnimationProgress
     * instead of drawing mCurrentAngle directly.
     */
    public boolean mIsAnimate = false;
    private int mMaxValue = 100;

    private ValueAnimator mProgressAnimator;
    private ValueAnimator mProgressChangeAnimator;

    protected Paint mProgressPaint;
    private Paint mBackgroundFirstPaint;
    private Paint mBackgroundSecondPaint;
    private Paint mBackgroundThirdPaint;

    private RectF mBackgroundFirstRectF;
    private RectF mBackgroundSecondRectF;
    private RectF mBackgroundThirdRectF;
    protected RectF mProgressRectF;

    private String mValueString = String.valueOf(mCurrentValue);

    /**
     * Start point of the current animation; startAnimation sets both to 0, and
     * setValueWithAnimation sets them to the previous or on-screen position.
     */
    private float mOldValue;
    private float mOldAngleValue;

    public RoundedProgressView(Context context) {
        super(context);

        init(context);
    }

    public RoundedProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public RoundedProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Builds the paints and both animators; it is public and called from every constructor, so
     * subclasses can override it to add their own paints after calling it.
     */
    public void init(Context context) {
        mBackgroundFirstPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundFirstPaint.setColor(getResources().getColor(R.color.progressFirstGray));
        mBackgroundFirstPaint.setStyle(Paint.Style.STROKE);

        mBackgroundSecondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundSecondPaint.setColor(getResources().getColor(R.color.progressSecondGray));
        mBackgroundSecondPaint.setStyle(Paint.Style.STROKE);

        mBackgroundThirdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundThirdPaint.setColor(getResources().getColor(R.color.progressSecondGray));
        mBackgroundThirdPaint.setStyle(Paint.Style.STROKE);

        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setAntiAlias(true);

        mProgressAnimator = new ValueAnimator();
        mProgressAnimator.setFloatValues(1f);
        mProgressAnimator.setInterpolator(new FastOutSlowInInterpolator());
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAnimationProgress = (float) animation.getAnimatedValue();
                // On the final frame the animation state is cleared, so onDraw falls back to
                // drawing mCurrentAngle exactly.
                if (animation.getDuration() <= animation.getCurrentPlayTime()) {
                    mIsAnimate = false;
                    mAnimationProgress = 0;
                }
                postInvalidate();
            }
        });

        mProgressChangeAnimator = new ValueAnimator();
        mProgressChangeAnimator.setFloatValues(1f);
        // Value changes always take 1200 ms, while the start animation's duration depends on the
        // angle.
        mProgressChangeAnimator.setDuration(UPDATE_ANIMATION);
        mProgressChangeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAnimationProgress = (float) animation.getAnimatedValue();
                if (animation.getDuration() <= animation.getCurrentPlayTime()) {
                    mIsAnimate = false;
                    mAnimationProgress = 0;
                }
                postInvalidate();
            }
        });

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are used; the modes are passed back unchanged with the squared size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        initSizes(width, height);

        int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.getMode(widthMeasureSpec));
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.getMode(heightMeasureSpec));

        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
    }

    public void initSizes(int width, int height) {

        // Taking the larger side makes the view square, e.g. 600 by 400 becomes 600 by 600.
        mWidth = Math.max(width, height);
        mHeight = mWidth;

        float shaderCenterX = mWidth / 2f;
        float shaderCenterY = mWidth / 2f;

        // For a side of 260: area radius 130, first 100, second about 108.3, third about 104.2.
        mAreaRadius = mWidth / 2f;
        mFirstRadius = mWidth / 2.6f;
        mSecondRadius = mWidth / 2.4f;
        mThirdRadius = mSecondRadius - (mSecondRadius - mFirstRadius) / 2f;
        mCenterRadius = mFirstRadius + (mAreaRadius - mFirstRadius) / 23f;

        // A stroke straddles its rectangle's edge, so with a side of 260 an inset of 15 and a
        // width of 30 fill the band from radius 100 out to 130.
        float strokeSize = (mAreaRadius - mFirstRadius) / 2f;
        float backMargin = strokeSize;
        mBackgroundFirstRectF = new RectF(backMargin, backMargin, mWidth - backMargin, mHeight - backMargin);
        mBackgroundFirstPaint.setStrokeWidth(strokeSize * 2);

        strokeSize = (mAreaRadius - mSecondRadius) / 2f;
        backMargin = strokeSize;
        mBackgroundSecondRectF = new RectF(backMargin, backMargin, mWidth - backMargin, mHeight - backMargin);
        mBackgroundSecondPaint.setStrokeWidth((mAreaRadius - mSecondRadius) / 7f);

        // The progress arc shares this ring's rectangle and stroke width, so it lies exactly on
        // the third background ring.
        backMargin = mAreaRadius - mThirdRadius;
        strokeSize = backMargin / 2.5f;
        mBackgroundThirdRectF = new RectF(backMargin, backMargin, mWidth - backMargin, mHeight - backMargin);
        mBackgroundThirdPaint.setStrokeWidth(strokeSize);

        mProgressRectF = new RectF(backMargin, backMargin, mWidth - backMargin, mHeight - backMargin);
        mProgressPaint.setStrokeWidth(strokeSize);

        float[] pos = new float[] { 1f, 0.5f, 0 };

        SweepGradient shader = new SweepGradient(shaderCenterX, shaderCenterY, new int[] { ContextCompat.getColor(getContext(), R.color.progressGradientFirst), ContextCompat.getColor(getContext(), R.color.progressGradientSecond) }, null);
        Matrix matrix = new Matrix();
        // SweepGradient begins at three o'clock; rotating it by -90 degrees moves its start to the
        // top, where the progress arc begins.
        matrix.setRotate(-90, shaderCenterX, shaderCenterY);
        shader.setLocalMatrix(matrix);
        mProgressPaint.setShader(shader);

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawArc(mBackgroundFirstRectF, 0f, MAX_ANGLE, false, mBackgroundFirstPaint);
        canvas.drawArc(mBackgroundSecondRectF, 0f, MAX_ANGLE, false, mBackgroundSecondPaint);
        canvas.drawArc(mBackgroundThirdRectF, 0f, MAX_ANGLE, false, mBackgroundThirdPaint);

        float angle = mCurrentAngle;

        if (mIsAnimate) {
            // Linear blend, e.g. old 90, current 180, progress 0.5 gives 135 degrees.
            angle = (angle - mOldAngleValue) * mAnimationProgress + mOldAngleValue;
        }

        // Starting at -90 degrees puts the arc's origin at twelve o'clock, and a positive sweep
        // runs clockwise.
        canvas.drawArc(mProgressRectF, -90f, angle, false, mProgressPaint);

    }

    /**
     * Sets the value and then animates the arc up from zero to it.
     */
    public void setStartValue(int progress) {
        setCurrentValue(progress);

        startAnimation();
    }

    public void setCurrentValue(int progress) {
        // The text keeps the unclamped input, while the stored value is limited to the range 0 to
        // mMaxValue, e.g. 150 becomes 100.
        mValueString = String.valueOf(progress);
        if (progress > mMaxValue) {
            mCurrentValue = mMaxValue;
        } else if (progress < 0) {
            mCurrentValue = 0;
        } else {
            mCurrentValue = progress;
        }

        calculateAngleFromProgress();

        invalidate();
    }

    public void startAnimation() {
        // Resetting the old angle to 0 makes the arc grow from empty rather than from its previous
        // position.
        mOldValue = 0;
        mOldAngleValue = 0;
        calculateAngleFromProgress();

        // Skipped when the value is 0 or an animation is already running.
        if (mOldValue != mCurrentValue && !mIsAnimate) {
            // Duration scales with the sweep: 180 degrees gives 180 / 360 * 3000 = 1500 ms.
            mProgressAnimator.setDuration((long) (mCurrentAngle / MAX_ANGLE * ANIMATION_DURATION));

            mIsAnimate = true;
            mProgressAnimator.start();
        }
    }

    public void setValueWithAnimation(int value) {
        if (mCurrentValue == value) {
            return;
        }

        // With no change in progress, the current position is the starting point for the new
        // animation.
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
            // Freezes the on-screen position as the new start so the arc does not jump, e.g. old
            // 0, current 180, progress 0.5 gives a start of 90.
            mOldAngleValue += (mCurrentAngle - mOldAngleValue) * mAnimationProgress;
            mOldValue += (mCurrentValue - mOldValue) * mAnimationProgress;
            setCurrentValue(value);
            mProgressChangeAnimator.cancel();
            // If the clamped target equals the frozen value, the animation stops and the arc is
            // drawn still.
            mIsAnimate = mOldValue != mCurrentValue;

            if (mIsAnimate) {
                mProgressChangeAnimator.start();
            } else {
                invalidate();
            }
        }
    }

    /**
     * The stored angle and value are left as they are; the new maximum takes effect at the next
     * setCurrentValue or startAnimation.
     */
    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
    }

    private void calculateAngleFromProgress() {
        // Divides before multiplying, in float: 360 / 100 * 25 = 90.
        mCurrentAngle = MAX_ANGLE / mMaxValue * mCurrentValue;
    }

}
