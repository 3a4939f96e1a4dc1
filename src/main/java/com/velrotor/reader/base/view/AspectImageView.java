package com.velrotor.reader.base.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose height follows its width in the ratio of the image it is to show, before the image is loaded.
 */
public class AspectImageView extends AppCompatImageView {
    private int aspectWidth;
    private int aspectHeight;

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int width, int height) {
        aspectWidth = width;
        aspectHeight = height;
        // requestLayout() applies the new ratio on the next measure.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both parts must be positive, so the ratio never divides by zero. Without a ratio, the
        // view measures normally.
        if (aspectWidth > 0 && aspectHeight > 0) {
            int width = getMeasuredWidth();
            // Integer math rounds down. A width of 1080 with a 4:3 ratio gives 1080 × 3 / 4 = 810.
            setMeasuredDimension(width, width * aspectHeight / aspectWidth);
        }
    }
}
