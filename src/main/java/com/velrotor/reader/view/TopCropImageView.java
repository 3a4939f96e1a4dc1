/*
 * An image view that sizes its image to cover the whole frame and anchors it at the top-left,
 * cutting off whatever overflows on the right or bottom.
 */
package com.velrotor.reader.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.velrotor.reader.base.view.AspectImageView;

/**
 * Scales its image to fill the view and keeps the image's top in sight (with scale type MATRIX).
 */
public class TopCropImageView extends AspectImageView {

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        Drawable drawable = getDrawable();
        // Applies only with the MATRIX scale type and a drawable of known positive width; other
        // cases use the base view's layout as is.
        if (drawable != null && getScaleType() == ScaleType.MATRIX && drawable.getIntrinsicWidth() > 0) {
            // The larger of the two ratios covers both sides. For a 1080x600 view and a 540x600
            // image, max(2, 1) is 2, giving 1080x1200, so the bottom 600 pixels are cut.
            float scale = Math.max((float) (right - left) / drawable.getIntrinsicWidth(),
                    (float) (bottom - top) / drawable.getIntrinsicHeight());
            // The matrix has no translation, so the image's top-left stays at the view's top-left.
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            setImageMatrix(matrix);
        }
        return super.setFrame(left, top, right, bottom);
    }
}
