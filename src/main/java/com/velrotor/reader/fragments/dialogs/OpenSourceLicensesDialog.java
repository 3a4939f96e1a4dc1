/*
 * A framework DialogFragment that shows one alert: a title, the licence text from string
 * resources, and an OK button.
 */
package com.velrotor.reader.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.velrotor.reader.R;

/**
 * The licences of the open-source libraries the app is built with.
 */
public class OpenSourceLicensesDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener on the positive button makes it simply dismiss the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.open_source_licenses)
                .setMessage(R.string.open_source_licenses_text)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
