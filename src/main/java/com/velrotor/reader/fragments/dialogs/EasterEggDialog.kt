/*
 * Shows an alert dialog whose only content is an animated vector drawable, plus an OK button that
 * closes it.
 */
package com.velrotor.reader.fragments.dialogs

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.velrotor.reader.R
import com.velrotor.reader.base.utils.UIHelper

@SuppressLint("RestrictedApi")
class EasterEggDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val icon = ImageView(activity)

        val animatedVectorDrawableCompat: AnimatedVectorDrawableCompat? = AnimatedVectorDrawableCompat.create(getActivity(), R.drawable.velrotor_animation)
        // If the drawable can't be created, the dialog still opens, showing an empty image view.
        if (animatedVectorDrawableCompat != null) {
            icon.setImageDrawable(animatedVectorDrawableCompat)
            // Starts only when UIHelper reports animations enabled for this content resolver;
            // otherwise the drawable is shown without being started.
            if (UIHelper.animationEnabled(activity.contentResolver)) {
                // Posted on the image view with a 400 ms delay.
                icon.postDelayed({ animatedVectorDrawableCompat.start() }, 400)
            }
        }

        val builder = AlertDialog.Builder(activity)
                .setView(icon)
                .setPositiveButton(R.string.ok, null)
        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
