package com.prirovan.connector.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prirovan.connector.sdk.fragment.LogSettingsFragment;
import com.prirovan.connector.sdk.model.C1LogSettings;
import com.prirovan.connector.sdk.model.C1LogTarget;
import com.prirovan.connector.sdk.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The connector's log screen in an app: its settings, the targets switched, deleted, added and reset, and the
 * log files listed and selected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class C1LogSettingsScreenTest {

    private final StandInConnector c1 = new StandInConnector();
    /**
     * The log settings that the fragment edits; the tests read them to see the effect of each tap.
     */
    private final C1LogSettings settings = c1.settings.getC1LogSettings();
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final LogSettingsFragment fragment = new LogSettingsFragment();

    public C1LogSettingsScreenTest() throws Exception {
    }

    @After
    public void stop() {
        c1.standIn.stop();
    }

    /**
     * Runs pending main-thread work first, so taps and dialog choices are shown before the list is
     * read. Index 0 is the targets list and index 1 the files list.
     */
    private RecyclerView list(int index) {
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) ((ViewGroup) fragment.requireView()).getChildAt(index);
    }

    private List<View> rows(int list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list(list).getChildCount(); i++) {
            rows.add(list(list).getChildAt(i));
        }
        return rows;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theTargetsAreSwitchedDeletedAddedAndReset() {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        List<View> rows = rows(0);
        assertEquals(4, rows.size()); // the settings, two targets, adding one
        // The file count field shows 10 at first; typing 3 changes the settings at once, with no
        // save step.
        assertEquals("10", text(rows.get(0), R.id.log_settings_file_count_number));
        ((EditText) rows.get(0).findViewById(R.id.log_settings_file_count_number)).setText("3");
        assertEquals(3, settings.getMaximumLogFileCount());
        assertEquals("File", text(rows.get(2), R.id.log_target_type_value));
        assertEquals("Verbose", text(rows.get(2), R.id.log_target_level_value));

        ((Switch) rows.get(2).findViewById(R.id.log_target_switch)).setChecked(false);
        // Row 2 belongs to target 1, because row 0 holds the settings and each target's row is its
        // index plus one.
        assertFalse(settings.getTargets().get(1).isEnabled());
        // Deleting the first target asks for confirmation first; the dialog's positive button
        // completes the delete.
        rows.get(1).findViewById(R.id.log_target_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(3, rows(0).size());
        assertEquals(C1LogTarget.C1LogType.FILE, settings.getTargets().get(0).getType());

        // After the delete, row 2 is the add row. Tapping it opens a list of type and level
        // choices.
        rows(0).get(2).performClick();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        choices.getListView().performItemClick(null, 4, 4); // Console · Error
        // The new target takes row 2, so the add row moves down by one.
        assertEquals("Error", text(rows(0).get(2), R.id.log_target_level_value));
        C1LogTarget added = settings.getTargets().get(1);
        assertEquals(C1LogTarget.C1LogType.CONSOLE, added.getType());
        assertEquals(C1LogTarget.C1LogLevel.ERROR, added.getLevel());

        // Reset restores a file count of 10 and two targets, the second of which is enabled again.
        rows(0).get(0).findViewById(R.id.log_settings_reset).performClick();
        assertEquals(4, rows(0).size());
        assertEquals(10, settings.getMaximumLogFileCount());
        assertEquals(2, settings.getTargets().size());
        assertTrue(settings.getTargets().get(1).isEnabled());
    }

    @Test
    public void theLogFilesAreListedNewestFirstAndKeepTheirSelection() throws Exception {
        // Empties the log folder so only the three files made below are listed.
        File directory = FileUtil.createLogDirectory(activity);
        for (File file : directory.listFiles()) {
            file.delete();
        }
        for (String name : new String[]{"c1log_20240101.json", "c1log_20240301.json", "c1log_20240201.json"}) {
            new File(directory, name).createNewFile();
        }
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        List<View> files = rows(1);
        // The names are created out of order but listed by date in the name, newest first.
        assertEquals("c1log_20240301.json", text(files.get(0), R.id.log_file_name));
        assertEquals("c1log_20240101.json", text(files.get(2), R.id.log_file_name));

        ((CheckBox) files.get(2).findViewById(R.id.log_file_checked)).setChecked(true);
        // Detaching and attaching destroys and rebuilds the fragment's view; the checks below show
        // the selection survives this.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertTrue(((CheckBox) rows(1).get(2).findViewById(R.id.log_file_checked)).isChecked());
        assertFalse(((CheckBox) rows(1).get(0).findViewById(R.id.log_file_checked)).isChecked());
    }
}
