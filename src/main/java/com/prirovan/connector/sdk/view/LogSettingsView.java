/*
 * A compound view for editing log settings: an enable switch, file-count and file-age fields, and
 * a reset button. Every constructor inflates the layout and wires each control to a single
 * listener field. The separate watcher and reset classes read that field directly, and no events
 * are forwarded while it is null. setLogSettings pushes a model into the controls
 * programmatically. As a result, the text watchers report both numbers back to the listener, and
 * the switch reports too whenever its state actually changes.
 */
package com.prirovan.connector.sdk.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prirovan.connector.sdk.R;
import com.prirovan.connector.sdk.model.C1LogSettings;

public class LogSettingsView extends FrameLayout {
    private Button resetButton;
    private Switch enabledSwitch;
    private EditText fileCountEdit;
    private EditText fileAgeEdit;

    /**
     * Package-private so that FileCountWatcher, FileAgeWatcher and ResetClickListener can read it;
     * it may be replaced at any time through setInteractionListener.
     */
    OnLogSettingsInteractionListener listener;

    public LogSettingsView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public void setInteractionListener(OnLogSettingsInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * A null logSettings throws NullPointerException; each numeric value is shown as plain decimal
     * text, so 5 becomes "5".
     */
    public void setLogSettings(C1LogSettings logSettings) {
        enabledSwitch.setChecked(logSettings.isEnabled());
        fileCountEdit.setText(String.valueOf(logSettings.getMaximumLogFileCount()));
        fileAgeEdit.setText(String.valueOf(logSettings.getMaximumLogFileAgeDays()));
    }

    public LogSettingsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_log_settings, this, true);
        bindViews(rootView);
    }

    public LogSettingsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void bindViews(View rootView) {
        resetButton = rootView.findViewById(R.id.log_settings_reset);
        enabledSwitch = rootView.findViewById(R.id.log_settings_switch);
        fileCountEdit = rootView.findViewById(R.id.log_settings_file_count_number);
        fileAgeEdit = rootView.findViewById(R.id.log_settings_file_age_number);

        resetButton.setOnClickListener(new ResetClickListener(this));
        enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onLogSettingsEnabledChanged(isChecked);
                }
            }
        });
        fileCountEdit.addTextChangedListener(new FileCountWatcher(this));
        fileAgeEdit.addTextChangedListener(new FileAgeWatcher(this));
    }

    int parseNumber(Editable editable) {
        // Empty or null text gives 0 and "12" gives 12. Text that is not a valid int, such as "-"
        // or a value beyond Integer.MAX_VALUE, makes parseInt throw NumberFormatException out of
        // the calling watcher.
        return TextUtils.isEmpty(editable) ? 0 : Integer.parseInt(editable.toString());
    }

    /**
     * A no-op TextWatcher, so FileCountWatcher and FileAgeWatcher override only afterTextChanged.
     */
    class EmptyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * The count and age callbacks receive the values parsed by parseNumber, so an empty field
     * arrives as 0.
     */
    public interface OnLogSettingsInteractionListener {
        void onResetLogSettingsClicked();

        void onLogSettingsEnabledChanged(boolean isEnabled);

        void onLogFilesCountChanged(int count);

        void onLogFilesAgeDaysChanged(int maxAgeDays);
    }
}
