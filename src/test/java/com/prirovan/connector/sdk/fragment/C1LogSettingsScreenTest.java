package com.prirovan.connector.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirovan.connector.sdk.R;
import com.prirovan.connector.sdk.adapter.LogOverviewAdapter;
import com.prirovan.connector.sdk.adapter.LogSettingsAdapter;
import com.prirovan.connector.sdk.model.C1LogSettings;
import com.prirovan.connector.sdk.model.C1LogTarget;
import com.prirovan.connector.sdk.view.LogSettingsView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The log-settings screen: its settings row and target rows, a target switched off and deleted, the log files
 * listed and selected.
 */
@RunWith(RobolectricTestRunner.class)
public class C1LogSettingsScreenTest {

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final RecyclerView parent = new RecyclerView(activity);

    {
        parent.setLayoutManager(new LinearLayoutManager(activity));
    }

    private static final class SettingsListener implements LogSettingsView.OnLogSettingsInteractionListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onResetLogSettingsClicked() {
            calls.add("reset");
        }

        @Override
        public void onLogSettingsEnabledChanged(boolean isEnabled) {
            calls.add("enabled " + isEnabled);
        }

        @Override
        public void onLogFilesCountChanged(int count) {
            calls.add("count " + count);
        }

        @Override
        public void onLogFilesAgeDaysChanged(int maxAgeDays) {
            calls.add("age " + maxAgeDays);
        }
    }

    private RecyclerView.ViewHolder row(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void settingsAndTargetsAreShownEditedAndDeleted() {
        C1LogSettings settings = new C1LogSettings();
        settings.setEnabled(true);
        settings.setMaximumLogFileCount(3);
        settings.addTarget(new C1LogTarget(C1LogTarget.C1LogLevel.VERBOSE, C1LogTarget.C1LogType.CONSOLE, true));
        C1LogTarget fileTarget = new C1LogTarget(C1LogTarget.C1LogLevel.ERROR, C1LogTarget.C1LogType.FILE, true);
        settings.addTarget(fileTarget);
        LogSettingsAdapter adapter = new LogSettingsAdapter(settings);
        SettingsListener listener = new SettingsListener();
        adapter.setLogSettingsInteractionListener(listener);
        adapter.setLogTargetInteractionListener(new LogTargetInteractionHandler(activity, settings, adapter));
        adapter.init(settings);
        assertEquals(3, adapter.getItemCount());

        LogSettingsView settingsRow = (LogSettingsView) row(adapter, 0).itemView;
        EditText count = settingsRow.findViewById(R.id.log_settings_file_count_number);
        assertEquals("3", count.getText().toString());
        assertTrue(((Switch) settingsRow.findViewById(R.id.log_settings_switch)).isChecked());
        listener.calls.clear();
        count.setText("5");
        ((Switch) settingsRow.findViewById(R.id.log_settings_switch)).setChecked(false);
        settingsRow.findViewById(R.id.log_settings_reset).performClick();
        assertEquals(List.of("count 5", "enabled false", "reset"), listener.calls);

        RecyclerView.ViewHolder targetRow = row(adapter, 2);
        assertEquals(fileTarget.getFileName(), ((TextView) targetRow.itemView.findViewById(R.id.log_target_name)).getText().toString());
        assertEquals("File", ((TextView) targetRow.itemView.findViewById(R.id.log_target_type_value)).getText().toString());
        assertEquals("Error", ((TextView) targetRow.itemView.findViewById(R.id.log_target_level_value)).getText().toString());
        ((Switch) targetRow.itemView.findViewById(R.id.log_target_switch)).setChecked(false);
        assertFalse(fileTarget.isEnabled());

        targetRow.itemView.findViewById(R.id.log_target_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, settings.getTargets().size());
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void logFilesAreListedNewestFirstAndSelected() {
        LogOverviewAdapter adapter = new LogOverviewAdapter();
        List<File> selected = new ArrayList<>();
        adapter.setOnSelectionChangeListener((file, isSelected) -> {
            if (isSelected) selected.add(file);
        });
        adapter.initLogFiles(List.of(new File("c1log_20240101.json"), new File("c1log_20240301.json"), new File("c1log_20240201.json")));

        parent.setAdapter(adapter);
        layOut();
        assertEquals("c1log_20240301.json", ((TextView) parent.getChildAt(0).findViewById(R.id.log_file_name)).getText().toString());

        adapter.toggleSelectAll(true);
        layOut();
        assertTrue(((CheckBox) parent.getChildAt(2).findViewById(R.id.log_file_checked)).isChecked());
        selected.clear();
        ((CheckBox) parent.getChildAt(2).findViewById(R.id.log_file_checked)).setChecked(false);
        ((CheckBox) parent.getChildAt(2).findViewById(R.id.log_file_checked)).setChecked(true);
        assertEquals(List.of(new File("c1log_20240101.json")), selected);
    }

    private void layOut() {
        shadowOf(Looper.getMainLooper()).idle();
        parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1000, 2000);
    }
}
