/*
 * Reacts to a log target row's delete and enable controls by changing the shared C1LogSettings
 * target list and the list adapter. A delete click only opens a yes/no dialog, and the list and
 * adapter change only when the positive button's listener runs. Enabling edits the target object
 * held by the settings in place and leaves the adapter untouched.
 */
package com.prirovan.connector.sdk.fragment;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.prirovan.connector.sdk.R;
import com.prirovan.connector.sdk.adapter.LogSettingsAdapter;
import com.prirovan.connector.sdk.model.C1LogSettings;
import com.prirovan.connector.sdk.model.C1LogTarget;
import com.prirovan.connector.sdk.view.LogTargetView;

/**
 * Class that implements the Log Target Interaction Listener.
 */

class LogTargetInteractionHandler implements LogTargetView.OnLogTargetInteractionListener {

    private Context context;
    private C1LogSettings logSettings;
    private LogSettingsAdapter adapter;

    public LogTargetInteractionHandler(Context context, C1LogSettings logSettings, LogSettingsAdapter adapter) {
        this.context = context;
        this.logSettings = logSettings;
        this.adapter = adapter;
    }

    @Override
    public void onLogTargetDeleteClicked(C1LogTarget target) {
        // Both buttons get a listener from createDeleteClickListener, which tells them apart by
        // the which code rather than by the button it was attached to.
        new AlertDialog.Builder(context)
                .setMessage(R.string.log_settings_delete_target)
                .setNegativeButton(R.string.no, createDeleteClickListener(target))
                .setPositiveButton(R.string.yes, createDeleteClickListener(target))
                .show();
    }

    @Override
    public void onLogTargetEnabledChanged(C1LogTarget target, boolean isEnabled) {
        // indexOf matches by equals, so the flag is set on the instance held in the settings list,
        // which may not be the passed object; a target not in the list is ignored.
        int index = logSettings.getTargets().indexOf(target);
        if (index < 0) {
            return;
        }

        logSettings.getTargets().get(index).setEnabled(isEnabled);
    }

    private DialogInterface.OnClickListener createDeleteClickListener(final C1LogTarget target) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The target leaves the settings list first and then the adapter, so the
                        // stored targets and the shown rows lose the same entry.
                        logSettings.getTargets().remove(target);
                        adapter.removeTarget(target);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.cancel();
                        break;
                }
            }
        };
    }
}
