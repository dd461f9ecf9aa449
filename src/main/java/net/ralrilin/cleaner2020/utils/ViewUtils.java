/*
 * Builds a rounded-rectangle background with a drop shadow for a view, through one shared
 * instance. Colour and dimension resource ids are resolved against the view's context, the shape
 * gets padding and a shadow offset chosen by gravity, and it is wrapped in a LayerDrawable whose
 * insets leave room for the shadow. The view is switched to a software layer as a side effect, so
 * the call changes the view as well as returning a drawable.
 */
package net.ralrilin.cleaner2020.utils;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.core.content.ContextCompat;

import org.jetbrains.annotations.NotNull;

public final class ViewUtils {
    public static final ViewUtils INSTANCE = new ViewUtils();

    private ViewUtils() {}

    @NotNull
    public final Drawable generateBackgroundWithShadow(
            @NotNull View v, @ColorRes int backgroundColor,
            @DimenRes int cornerRadius, @ColorRes int shadowColor,
            @DimenRes int elevation, int gravity
    ) {
        // getDimension gives pixels for the current density; the elevation is truncated to int, so
        // 4.5px becomes 4.
        float cornerRadiusDimension = v.getContext().getResources().getDimension(cornerRadius);
        int elevationDimension = (int) v.getContext().getResources().getDimension(elevation);
        int shadowColorDark = ContextCompat.getColor(v.getContext(), shadowColor);
        int fillColorDark = ContextCompat.getColor(v.getContext(), backgroundColor);
        // Eight values give an x and y radius for each of the four corners.
        float[] radii = {
                cornerRadiusDimension, cornerRadiusDimension,
                cornerRadiusDimension, cornerRadiusDimension,
                cornerRadiusDimension, cornerRadiusDimension,
                cornerRadiusDimension, cornerRadiusDimension
        };
        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setShadowLayer(cornerRadiusDimension, 0.0f, 0.0f, 0);

        // In this case the corner radii are the same, but this could be adapted for different
        // corner sizes.
        Rect insets = new Rect();
        insets.left = elevationDimension;
        insets.right = elevationDimension;
        int offset;
        // Gravity is compared by exact value, so combined flags such as TOP | CENTER_HORIZONTAL do
        // not match TOP and fall to the default branch.
        switch (gravity) {
            case Gravity.TOP:
                // With elevation 6px, TOP gives padding top 12, bottom 6 and a shadow offset of
                // -2, lifting the shadow upward.
                insets.top = elevationDimension * 2;
                insets.bottom = elevationDimension;
                // Integer division truncates toward zero, so an elevation of 7 also gives -2 and
                // anything below 3 gives 0.
                offset = -elevationDimension / 3;
                break;
            case Gravity.BOTTOM:
                insets.top = elevationDimension;
                insets.bottom = elevationDimension * 2;
                offset = elevationDimension / 3;
                break;
            case Gravity.CENTER:
                insets.bottom = elevationDimension;
                insets.top = elevationDimension;
                offset = 0;
                break;
            // The default case matches BOTTOM, pushing the shadow down by a third of the
            // elevation.
            default:
                insets.top = elevationDimension;
                insets.bottom = elevationDimension * 2;
                offset = elevationDimension / 3;
                break;
        }

        // Create the background shape and set its padding and color.
        ShapeDrawable backgroundShape = new ShapeDrawable();
        backgroundShape.setPadding(insets);
        backgroundShape.getPaint().setColor(fillColorDark);
        // The shadow blur radius is a third of the corner radius, so a 12px corner gives a 4px
        // blur.
        backgroundShape.getPaint().setShadowLayer(cornerRadiusDimension / 3.0f, 0.0f, (float) offset, shadowColorDark);

        // Disable hardware acceleration for the view, as Paint shadows do not work otherwise
        v.setLayerType(View.LAYER_TYPE_SOFTWARE, backgroundShape.getPaint());

        // Set the corner radii of the shape.
        backgroundShape.setShape(new RoundRectShape(radii, null, null));

        // Create the layered drawable
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgroundShape});

        // Insets on the layered drawable prevent clipping of the background shape.
        layerDrawable.setLayerInset(
                0, elevationDimension, 2 * elevationDimension,
                elevationDimension, 2 * elevationDimension
        );
        return layerDrawable;
    }
}
