/*
 * Holds the logging switch, the file-retention limits and the list of targets, filled either
 * through the setters or from a JSON object by fromJson. startSession stamps every target already
 * in the list with one shared session name and then prunes the log directory. A target added after
 * startSession keeps an empty session, so add the targets first if their file names should carry
 * the stamp.
 */
package com.prirovan.connector.sdk.model;

import android.content.Context;

import com.prirovan.connector.sdk.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The connector's logging: on or off, its targets, and how many log files are kept and for how long.
 */
public class C1LogSettings {

    private boolean enabled;
    private int maximumLogFileCount;
    private int maximumLogFileAgeDays;
    private final List<C1LogTarget> targets = new ArrayList<>();

    /**
     * Absent keys fall back to disabled, a count of 0 and an age of 0 (no limits), and an absent
     * targets array gives no targets. Each target's level and type are upper-cased and matched by
     * enum name, so an unknown name throws IllegalArgumentException and a missing one throws
     * JSONException.
     */
    public static C1LogSettings fromJson(JSONObject json) throws JSONException {
        C1LogSettings settings = new C1LogSettings();
        settings.setEnabled(json.optBoolean("enabled", false));
        settings.setMaximumLogFileCount(json.optInt("maximumLogFileCount", 0));
        settings.setMaximumLogFileAgeDays(json.optInt("maximumLogFileAgeDays", 0));
        JSONArray targets = json.optJSONArray("targets");
        for (int i = 0; targets != null && i < targets.length(); i++) {
            JSONObject target = targets.getJSONObject(i);
            settings.addTarget(new C1LogTarget(C1LogTarget.C1LogLevel.valueOf(target.getString("level").toUpperCase(Locale.ROOT)),
                    C1LogTarget.C1LogType.valueOf(target.getString("type").toUpperCase(Locale.ROOT)),
                    target.optBoolean("enabled", true)));
        }
        return settings;
    }

    /**
     * Starts a new log session: the file targets write to new files, and the files beyond the maximum count
     * or older than the maximum age are deleted (0 = no limit).
     */
    public void startSession(Context context) {
        // The stamp goes down to the millisecond, so two sessions started within the same second
        // still get different file names.
        String session = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ROOT).format(new Date());
        for (C1LogTarget target : targets) {
            target.setSession(session);
        }

        File[] files;
        try {
            files = FileUtil.createLogDirectory(context).listFiles();
        } catch (IOException e) {
            return;
        }
        if (files == null) {
            return;
        }
        List<File> newestFirst = new ArrayList<>(Arrays.asList(files));
        // File compares by path name, so the reversed order puts the names with the latest stamp
        // first. With two file targets per session and a count of 4, the files of the two newest
        // sessions stay.
        Collections.sort(newestFirst, Collections.<File>reverseOrder());
        // This is the cut-off instant: an age of 7 days puts it 604,800,000 ms before now, and it
        // is used only when the age is positive.
        long oldest = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(maximumLogFileAgeDays);
        for (int i = 0; i < newestFirst.size(); i++) {
            File file = newestFirst.get(i);
            if ((maximumLogFileCount > 0 && i >= maximumLogFileCount)
                    || (maximumLogFileAgeDays > 0 && file.lastModified() < oldest)) {
                file.delete();
            }
        }
    }

    public void addTarget(C1LogTarget target) {
        targets.add(target);
    }

    public List<C1LogTarget> getTargets() {
        return targets;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getMaximumLogFileCount() {
        return maximumLogFileCount;
    }

    public void setMaximumLogFileCount(int maximumLogFileCount) {
        this.maximumLogFileCount = maximumLogFileCount;
    }

    public int getMaximumLogFileAgeDays() {
        return maximumLogFileAgeDays;
    }

    public void setMaximumLogFileAgeDays(int maximumLogFileAgeDays) {
        this.maximumLogFileAgeDays = maximumLogFileAgeDays;
    }
}
