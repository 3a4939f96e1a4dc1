/*
 * A card that shows one log target's file name, enabled state, type and level, with a delete
 * button and an enable switch. setLogTarget stores the target and fills the views. The button and
 * switch callbacks later hand that stored target to the listener, together with the action. They
 * therefore report whichever target was set last, or null if none has been set. Each constructor
 * inflates the layout, enables compat padding and wires the callbacks.
 */
package com.prirovan.connector.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.prirovan.connector.sdk.R;
import com.prirovan.connector.sdk.model.C1LogTarget;

public class LogTargetView extends CardView {
    private ImageButton deleteButton;
    private TextView nameView;
    private Switch enabledSwitch;
    private TextView typeView;
    private TextView levelView;

    private OnLogTargetInteractionListener listener;

    /**
     * Shared between setLogTarget and the click and switch callbacks; it identifies which target a
     * user action refers to.
     */
    private C1LogTarget logTarget;

    public LogTargetView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public void setInteractionListener(OnLogTargetInteractionListener listener) {
        this.listener = listener;
    }

    public void setLogTarget(C1LogTarget logTarget) {
        // Stored before setChecked below, because that call fires the switch callback when the
        // state changes, and the callback must report the new target.
        this.logTarget = logTarget;
        nameView.setText(logTarget.getFileName());
        enabledSwitch.setChecked(logTarget.isEnabled());
        typeView.setText(logTarget.getType().getStringRes());
        levelView.setText(logTarget.getLevel().getStringRes());
    }

    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_log_target, this, true);
        // Makes the CardView reserve room for its shadow inside its bounds.
        setUseCompatPadding(true);
        bindViews(rootView);
    }

    public LogTargetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LogTargetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void bindViews(View rootView) {
        deleteButton = rootView.findViewById(R.id.log_target_delete);
        nameView = rootView.findViewById(R.id.log_target_name);
        enabledSwitch = rootView.findViewById(R.id.log_target_switch);
        typeView = rootView.findViewById(R.id.log_target_type_value);
        levelView = rootView.findViewById(R.id.log_target_level_value);

        // The delete and switch callbacks stay silent until a listener is set; actions taken
        // before then are not replayed.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLogTargetDeleteClicked(logTarget);
                }
            }
        });
        enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onLogTargetEnabledChanged(logTarget, isChecked);
                }
            }
        });
    }

    /**
     * Both callbacks receive the target last passed to setLogTarget, not a copy made at click
     * time.
     */
    public interface OnLogTargetInteractionListener {
        void onLogTargetEnabledChanged(C1LogTarget logTarget, boolean isChecked);

        void onLogTargetDeleteClicked(C1LogTarget logTarget);
    }
}
