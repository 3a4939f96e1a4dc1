/*
 * Tests C1Logger as an app configures it, through C1LogSettings handed to a C1Connector. Each
 * C1LogTarget pairs a level with a console or file type, and a message reaches the targets whose
 * level admits it: a VERBOSE console target takes both messages, while an ERROR file target takes
 * only the error. Each test builds a connector before calling the static C1Logger, and the checks
 * rely on that connector's log settings being in effect. The last test starts a session directly
 * from JSON settings and checks how many old log files are kept.
 */
package com.prirovan.connector.sdk.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.prirovan.connector.sdk.C1Connector;
import com.prirovan.connector.sdk.model.C1ConnectorSettings;
import com.prirovan.connector.sdk.model.C1LogSettings;
import com.prirovan.connector.sdk.model.C1LogTarget;
import com.prirovan.connector.sdk.util.FileUtil;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The connector's log as an app sets it up: settings with targets, messages to the console and to a file.
 */
@RunWith(RobolectricTestRunner.class)
public class C1LoggingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a connector with local base URLs on port 9, with NTP sync and billing client features
     * turned off, so that only the log settings differ between tests.
     */
    private C1Connector connector(C1LogSettings logSettings) {
        C1ConnectorSettings settings = new C1ConnectorSettings();
        settings.setApiBaseUrl("http://127.0.0.1:9/api");
        settings.setCipBaseUrl("http://127.0.0.1:9/cip");
        settings.setNtpTimeSync(false);
        settings.setDisableBillingClientFeatures(true);
        settings.setC1LogSettings(logSettings);
        return new C1Connector(context, settings);
    }

    @Test
    public void messagesGoToTheTargetsOfTheirLevel() throws Exception {
        C1LogSettings logSettings = new C1LogSettings();
        logSettings.setEnabled(true);
        logSettings.addTarget(new C1LogTarget(C1LogTarget.C1LogLevel.VERBOSE, C1LogTarget.C1LogType.CONSOLE, true));
        C1LogTarget fileTarget = new C1LogTarget(C1LogTarget.C1LogLevel.ERROR, C1LogTarget.C1LogType.FILE, true);
        logSettings.addTarget(fileTarget);
        connector(logSettings);

        C1Logger.verbose("verbose message");
        C1Logger.error(10001, "billing unavailable");

        // Console entries are expected under this class's simple name as their tag.
        List<ShadowLog.LogItem> console = ShadowLog.getLogsForTag("C1LoggingTest");
        assertTrue(console.stream().anyMatch(item -> item.type == Log.VERBOSE && item.msg.equals("verbose message")));
        // The error is matched with contains because its text can carry more than the message, as
        // the file entry with the code 10001 below shows.
        assertTrue(console.stream().anyMatch(item -> item.type == Log.ERROR && item.msg.contains("billing unavailable")));

        // The file name comes from the target itself, inside the directory that
        // FileUtil.createLogDirectory returns; the file may still be empty right after the call,
        // hence readWhenWritten.
        JSONArray file = readWhenWritten(new File(FileUtil.createLogDirectory(context), fileTarget.getFileName()));
        // Every entry in the file must be at ERROR, so the verbose message must not appear there.
        for (int i = 0; i < file.length(); i++) {
            assertEquals("ERROR", file.getJSONObject(i).getString("level"));
        }
        assertTrue(file.toString().contains("[10001] billing unavailable"));
    }

    @Test
    public void disabledLoggingWritesNothing() throws Exception {
        C1LogSettings logSettings = new C1LogSettings();
        logSettings.setEnabled(false);
        logSettings.addTarget(new C1LogTarget(C1LogTarget.C1LogLevel.VERBOSE, C1LogTarget.C1LogType.CONSOLE, true));
        connector(logSettings);
        // Entries logged while the connector was built are cleared first, so the empty check
        // covers only the call below.
        ShadowLog.clear();

        C1Logger.error("not logged");

        assertTrue(ShadowLog.getLogsForTag("C1LoggingTest").isEmpty());
    }

    @Test
    public void aNewSessionKeepsOnlyTheNewestFiles() throws Exception {
        File directory = FileUtil.createLogDirectory(context);
        // Four existing log files whose names differ only in one digit, 0 to 3, created in that
        // order.
        for (int i = 0; i < 4; i++) {
            assertTrue(new File(directory, "c1log_2020010" + i + "_file_error.json").createNewFile());
        }
        // The settings keep at most two log files and declare one warn-level file target.
        C1LogSettings logSettings = C1LogSettings.fromJson(new JSONObject(
                "{\"enabled\":true,\"maximumLogFileCount\":2,\"targets\":[{\"level\":\"warn\",\"type\":\"file\"}]}"));

        // Starting the session prunes the directory down to two files: the file ending in 1 is
        // removed, the one ending in 3 stays.
        logSettings.startSession(context);

        assertFalse(new File(directory, "c1log_20200101_file_error.json").exists());
        assertTrue(new File(directory, "c1log_20200103_file_error.json").exists());
        assertEquals(2, directory.list().length);
        // The level warn admits ERROR but not INFO, and the target matches only the FILE type.
        C1LogTarget target = logSettings.getTargets().get(0);
        assertTrue(target.isValidLogCriteria(C1LogTarget.C1LogType.FILE, Log.ERROR));
        assertFalse(target.isValidLogCriteria(C1LogTarget.C1LogType.FILE, Log.INFO));
        assertFalse(target.isValidLogCriteria(C1LogTarget.C1LogType.CONSOLE, Log.ERROR));
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds in all, until the file has content, then
     * parses it as a JSON array; if the file stays empty, the parse throws.
     */
    private static JSONArray readWhenWritten(File file) throws Exception {
        for (int i = 0; i < 100 && file.length() == 0; i++) {
            Thread.sleep(50);
        }
        return new JSONArray(FileUtil.getStringFromFile(file));
    }
}
