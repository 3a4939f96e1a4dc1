/*
 * A compound view that inflates its label, icon and background into itself, adds the theme's press
 * feedback as a foreground, sets a label chosen from the device locale and applies the black look.
 * All three constructors funnel into init, which binds the child views before anything touches
 * them. setStyle then swaps the background, text color and icon together, so the three always
 * match one of the three looks. setStyle and setText(int) read the stored context, so they rely on
 * init having run first.
 */
package com.prirovan.connector.sdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.prirovan.connector.sdk.R;
import com.prirovan.connector.sdk.util.AppleSigninLocalizer;

public class AppleSignInButton extends FrameLayout {
    public AppleSignInButton(@NonNull Context context) {
        super(context);
        init(context);
    }

    public AppleSignInButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppleSignInButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Each value maps in setStyle to a background drawable, a text color and an icon; WHITE and
     * WHITE_OUTLINE differ only in the background drawable.
     */
    public enum Style {
        BLACK,
        WHITE,
        WHITE_OUTLINE
    }

    /**
     * Kept from init so that setStyle and setText(int) can resolve colors and strings after
     * construction.
     */
    private Context context;

    private void init(Context context){
        // With attachToRoot set to true, the layout's views become children of this FrameLayout,
        // and the returned root is this view itself.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_apple_signin_button, this, true);
        // Must run before setText and setStyle below, because both use the bound child fields.
        bindViews(rootView);
        // Assigned before setStyle(Style.BLACK), which passes this field to
        // ContextCompat.getColor; in the reverse order that call would receive null.
        this.context = context;
        TypedValue selectableBackground = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // With resolveRefs set to true, resourceId holds the drawable the theme points to, which
        // the next line draws over the children as press feedback.
        theme.resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);
        setForeground(ContextCompat.getDrawable(context, selectableBackground.resourceId));
        // The label comes from the configuration's locale only here, so later locale changes do
        // not update it.
        setText(AppleSigninLocalizer.getButtonText(context.getResources().getConfiguration().locale));
        setStyle(Style.BLACK);
    }

    private TextView textView;
    private ImageView iconView;
    private View backgroundView;

    private void bindViews(View rootView) {
        textView = rootView.findViewById(R.id.apple_sign_in_text);
        iconView = rootView.findViewById(R.id.apple_sign_in_icon);
        backgroundView = rootView.findViewById(R.id.apple_sign_in_background);
    }

    /**
     * Resizes or repositions only the inner background view, not this FrameLayout itself.
     */
    public void setButtonLayoutParams(FrameLayout.LayoutParams layoutParams) {
        backgroundView.setLayoutParams(layoutParams);
    }

    /**
     * Sets style of button
     *
     * @param style style of button
     */
    public void setStyle(Style style) {
        // A null style throws NullPointerException at the switch; otherwise exactly one look is
        // applied.
        switch (style) {
            case BLACK:
                backgroundView.setBackgroundResource(R.drawable.bg_apple_sign_in_black);
                setTextColor(ContextCompat.getColor(context, R.color.white));
                iconView.setImageResource(R.drawable.ic_apple_white);
                break;
            case WHITE:
                backgroundView.setBackgroundResource(R.drawable.bg_apple_sign_in_white);
                setTextColor(ContextCompat.getColor(context, R.color.black));
                iconView.setImageResource(R.drawable.ic_apple);
                break;
            case WHITE_OUTLINE:
                backgroundView.setBackgroundResource(R.drawable.bg_apple_sign_in_white_outline);
                setTextColor(ContextCompat.getColor(context, R.color.black));
                iconView.setImageResource(R.drawable.ic_apple);
                break;
        }
    }

    /**
     * Sets text of button
     *
     * @param text text to set
     */
    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Sets text color of button
     *
     * @param color text color
     */
    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * Sets text of button
     *
     * @param resId text string resource id
     */
    public void setText(int resId) {
        setText(context.getResources().getString(resId));
    }
}
