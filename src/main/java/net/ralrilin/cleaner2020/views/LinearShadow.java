/*
 * A final LinearLayout whose background is replaced in each constructor with a drawable from
 * ViewUtils, built from white, a corner radius, a shadow colour, an elevation and Gravity.BOTTOM.
 */
package net.ralrilin.cleaner2020.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

import net.ralrilin.cleaner2020.R;
import net.ralrilin.cleaner2020.utils.ViewUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
public final class LinearShadow extends LinearLayout {

  public LinearShadow(@NotNull Context context) {
    super(context);
    initBackground();
  }

  public LinearShadow(@NotNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initBackground();
  }

  public LinearShadow(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initBackground();
  }

  /**
   * Resource ids are passed, not resolved values; setBackground needs API 16, which the
   * RequiresApi annotation on the class states.
   */
  private final void initBackground() {
    this.setBackground(ViewUtils.INSTANCE.generateBackgroundWithShadow(this, android.R.color.white, R.dimen.radius_corner, R.color.shadowColor, R.dimen.elevation, Gravity.BOTTOM));
  }
}
