/*
 * Lays out a log settings screen as one list: position 0 shows the whole settings object,
 * positions 1 to n show one target each, and the last position is a row for adding a target.
 * getItemViewType maps a position to one of three view types from these bounds, onCreateViewHolder
 * builds the matching view, and onBindViewHolder fills it, shifting the position by one to index
 * the target list. The targets are a copy of the settings' list taken in init(), so removeTarget
 * changes only this adapter's list. Until init() runs that list is empty, so only the settings row
 * and the add row show.
 */
package com.prirovan.connector.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirovan.connector.sdk.R;
import com.prirovan.connector.sdk.model.C1LogSettings;
import com.prirovan.connector.sdk.model.C1LogTarget;
import com.prirovan.connector.sdk.view.LogSettingsView;
import com.prirovan.connector.sdk.view.LogTargetView;

import java.util.ArrayList;
import java.util.List;

public class LogSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnAddTargetClickListener {
        void onAddTargetClicked();
    }

    /**
     * Only their being distinct matters; the switches in this class compare against them and
     * nothing else.
     */
    private static final int VIEW_TYPE_LOG_SETTINGS = 68763;
    private static final int VIEW_TYPE_LOG_TARGET_ADD = 859234;
    private static final int VIEW_TYPE_LOG_TARGET = 754132;

    private List<C1LogTarget> targets = new ArrayList<>();
    private C1LogSettings settings;
    private OnAddTargetClickListener addTargetListener;
    private LogTargetView.OnLogTargetInteractionListener targetListener;
    private LogSettingsView.OnLogSettingsInteractionListener settingsListener;

    public LogSettingsAdapter(C1LogSettings settings) {
        this.settings = settings;
    }

    @Override
    public int getItemCount() {
        // One settings row before the targets and one add row after them, so three targets give 5
        // rows and no targets give 2.
        return targets.size() + 2;
    }

    /**
     * Replaces both the settings and the target copy, then redraws every row, since row count and
     * contents may both change.
     */
    public void init(C1LogSettings settings) {
        this.settings = settings;
        targets = new ArrayList<>(settings.getTargets());
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_LOG_SETTINGS:
                LogSettingsViewHolder logSettingsViewHolder = (LogSettingsViewHolder) holder;
                logSettingsViewHolder.getSettingsView().setLogSettings(settings);
                break;
            case VIEW_TYPE_LOG_TARGET:
                // Row 0 is the settings row, so row 1 holds targets[0]; for example position 3
                // binds targets.get(2).
                C1LogTarget target = targets.get(position - 1);
                LogTargetViewHolder logTargetViewHolder = (LogTargetViewHolder) holder;
                logTargetViewHolder.getTargetView().setLogTarget(target);
                break;
            // The add row carries no data; its click handling is set once when its holder is
            // created.
            case VIEW_TYPE_LOG_TARGET_ADD:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        switch (viewType) {
            case VIEW_TYPE_LOG_TARGET:
                LogTargetView logTargetView = new LogTargetView(context);
                logTargetView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                return new LogTargetViewHolder(logTargetView);

            case VIEW_TYPE_LOG_TARGET_ADD:
                View addTargetView = LayoutInflater.from(context).inflate(R.layout.item_log_target_add, parent, false);
                return new AddTargetViewHolder(addTargetView);

            case VIEW_TYPE_LOG_SETTINGS:
                LogSettingsView logSettingsView = new LogSettingsView(context);
                return new LogSettingsViewHolder(logSettingsView);
        }
        // Reached only for a view type that getItemViewType never returns.
        throw new IllegalArgumentException("Unsupported ViewHolder type");
    }

    public void removeTarget(C1LogTarget target) {
        // The lookup relies on the target's equals; a target not in the list leaves the adapter
        // unchanged.
        int index = targets.indexOf(target);
        if (index < 0) {
            return;
        }
        targets.remove(index);
        // The adapter position is the list index plus one because of the settings row, so removing
        // targets[0] notifies row 1.
        notifyItemRemoved(index + 1);
    }

    public void setAddTargetClickListener(OnAddTargetClickListener listener) {
        this.addTargetListener = listener;
    }

    /**
     * Settings holders read this once in their constructor, so holders created before this call
     * keep the listener they had.
     */
    public void setLogSettingsInteractionListener(LogSettingsView.OnLogSettingsInteractionListener listener) {
        this.settingsListener = listener;
    }

    public void setLogTargetInteractionListener(LogTargetView.OnLogTargetInteractionListener listener) {
        this.targetListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_LOG_SETTINGS;
        }
        // With two targets, positions 1 and 2 are targets and position 3 is the add row.
        if (position == targets.size() + 1) {
            return VIEW_TYPE_LOG_TARGET_ADD;
        }
        return VIEW_TYPE_LOG_TARGET;
    }

    class LogTargetViewHolder extends RecyclerView.ViewHolder {
        LogTargetViewHolder(LogTargetView view) {
            super(view);
            // The listener is taken from the adapter field at creation time and is not refreshed
            // on later binds.
            view.setInteractionListener(targetListener);
        }

        LogTargetView getTargetView() {
            return (LogTargetView) itemView;
        }
    }

    class AddTargetViewHolder extends RecyclerView.ViewHolder {
        AddTargetViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the other holders, the field is read at click time, so a listener set
                    // after creation still takes effect.
                    if(addTargetListener != null) {
                        addTargetListener.onAddTargetClicked();
                    }
                }
            });
        }
    }

    class LogSettingsViewHolder extends RecyclerView.ViewHolder {
        LogSettingsViewHolder(LogSettingsView view) {
            super(view);
            view.setInteractionListener(settingsListener);
        }

        LogSettingsView getSettingsView() {
            return (LogSettingsView) itemView;
        }
    }
}
