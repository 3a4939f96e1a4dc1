/*
 * Builds a vertical screen of two equal-height lists: the log settings with their targets on top
 * and the log files below. The C1LogSettings object taken from the connector's settings reference
 * is changed in place, so every switch, count, age or target change acts on that object at once.
 * The settings adapter reports edits back through the listener methods here. The file list reports
 * selection changes into a set that outlives each onResume refresh and can be read with
 * getSelectedLogFiles.
 */
package com.prirovan.connector.sdk.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirovan.connector.sdk.R;
import com.prirovan.connector.sdk.adapter.LogOverviewAdapter;
import com.prirovan.connector.sdk.adapter.LogSettingsAdapter;
import com.prirovan.connector.sdk.logging.C1ConnectorSettingsReference;
import com.prirovan.connector.sdk.model.C1ConnectorSettings;
import com.prirovan.connector.sdk.model.C1LogSettings;
import com.prirovan.connector.sdk.model.C1LogTarget;
import com.prirovan.connector.sdk.util.FileUtil;
import com.prirovan.connector.sdk.view.LogSettingsView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The connector's log screen: the log settings with their targets, which can be switched, deleted and added, and
 * the log files, which can be selected. It edits the log settings of the running connector.
 */
public class LogSettingsFragment extends Fragment implements LogSettingsView.OnLogSettingsInteractionListener,
        LogSettingsAdapter.OnAddTargetClickListener {

    /**
     * Fetched in onCreateView; every listener method below writes into this object.
     */
    private C1LogSettings logSettings;
    private LogSettingsAdapter settingsAdapter;
    private LogOverviewAdapter overviewAdapter;
    /**
     * File.equals compares paths, so the same path selected twice is stored once; the set lives as
     * long as the fragment instance and is re-applied to the list in onResume.
     */
    private final Set<File> selectedLogFiles = new HashSet<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Read first because the adapter and the target handler are both built around this object.
        logSettings = C1ConnectorSettingsReference.getC1ConnectorSettings().getC1LogSettings();
        settingsAdapter = new LogSettingsAdapter(logSettings);
        settingsAdapter.setLogSettingsInteractionListener(this);
        // The handler receives the same settings object and adapter, so it works on the same state
        // as this fragment.
        settingsAdapter.setLogTargetInteractionListener(new LogTargetInteractionHandler(context, logSettings, settingsAdapter));
        settingsAdapter.setAddTargetClickListener(this);
        // Fills the rows from the settings; the same call is repeated after a reset or an added
        // target to redraw.
        settingsAdapter.init(logSettings);

        overviewAdapter = new LogOverviewAdapter();
        // Mirrors the adapter's selection into selectedLogFiles; set semantics make a repeated add
        // or remove harmless.
        overviewAdapter.setOnSelectionChangeListener(new LogOverviewAdapter.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(File logFile, boolean selected) {
                if (selected) {
                    selectedLogFiles.add(logFile);
                } else {
                    selectedLogFiles.remove(logFile);
                }
            }
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 on both lists splits the vertical space evenly between them.
        root.addView(createList(context, settingsAdapter), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(createList(context, overviewAdapter), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /**
     * Shared by both lists: a vertical LinearLayoutManager plus the given adapter.
     */
    private RecyclerView createList(Context context, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stays null when the directory call throws or listFiles returns null, as it does for a
        // path that is not a directory; both cases end as an empty list.
        File[] files = null;
        try {
            files = FileUtil.createLogDirectory(requireContext()).listFiles();
        } catch (IOException e) {
            // no log directory: no files
        }
        // Files are reloaded on every resume, so logs written while the screen was away show up.
        overviewAdapter.initLogFiles(files == null ? new ArrayList<File>() : Arrays.asList(files));
        // Re-applies earlier selections to the freshly loaded list.
        overviewAdapter.selectFiles(selectedLogFiles);
    }

    /**
     * @return the log files that the user selected
     */
    public Set<File> getSelectedLogFiles() {
        // Returns the live set, not a copy, so later selection changes show in it and a caller's
        // changes reach the fragment.
        return selectedLogFiles;
    }

    @Override
    public void onResetLogSettingsClicked() {
        // A fresh C1ConnectorSettings supplies the defaults; each value is copied into the
        // existing object instead of replacing it, so other holders of logSettings see the reset.
        C1LogSettings defaults = new C1ConnectorSettings().getC1LogSettings();
        logSettings.setEnabled(defaults.isEnabled());
        logSettings.setMaximumLogFileCount(defaults.getMaximumLogFileCount());
        logSettings.setMaximumLogFileAgeDays(defaults.getMaximumLogFileAgeDays());
        // Clearing before addAll leaves exactly the default targets rather than both lists merged.
        logSettings.getTargets().clear();
        logSettings.getTargets().addAll(defaults.getTargets());
        // Rebuilds the rows from the reset values.
        settingsAdapter.init(logSettings);
    }

    @Override
    public void onLogSettingsEnabledChanged(boolean isEnabled) {
        logSettings.setEnabled(isEnabled);
    }

    @Override
    public void onLogFilesCountChanged(int count) {
        // Stored as given; no range check is done in this method.
        logSettings.setMaximumLogFileCount(count);
    }

    @Override
    public void onLogFilesAgeDaysChanged(int maxAgeDays) {
        logSettings.setMaximumLogFileAgeDays(maxAgeDays);
    }

    /**
     * Offers every log type paired with every log level, types in the outer loop: with 2 types and
     * 3 levels the dialog lists 6 rows, type 1 with each level first.
     */
    @Override
    public void onAddTargetClicked() {
        // choices and names are filled in step, so the tapped index which picks the target whose
        // label was shown.
        final List<C1LogTarget> choices = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (C1LogTarget.C1LogType type : C1LogTarget.C1LogType.values()) {
            for (C1LogTarget.C1LogLevel level : C1LogTarget.C1LogLevel.values()) {
                choices.add(new C1LogTarget(level, type, true));
                names.add(getString(type.getStringRes()) + " · " + getString(level.getStringRes()));
            }
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.log_settings_add_target)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Adds the target built for the tapped row, then re-inits the adapter so
                        // it appears in the list.
                        logSettings.addTarget(choices.get(which));
                        settingsAdapter.init(logSettings);
                    }
                })
                .show();
    }
}
