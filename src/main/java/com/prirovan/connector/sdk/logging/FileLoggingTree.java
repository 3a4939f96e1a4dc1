/*
 * Writes log messages as JSON objects into per-target files in the log directory, away from the
 * calling thread. log builds one JSON object for each file target that accepts the priority and
 * queues it with that target. A single worker thread started in the constructor takes queued pairs
 * and hands them to writeLogs. writeLogs drains the rest of the queue, groups the messages by
 * file, and for each file reads the existing JSON array, appends the new objects and rewrites the
 * whole file.
 */
package com.prirovan.connector.sdk.logging;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.prirovan.connector.sdk.model.C1LogSettings;
import com.prirovan.connector.sdk.model.C1LogTarget;
import com.prirovan.connector.sdk.model.LogMessageFormatter;
import com.prirovan.connector.sdk.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Custom Timber Tree writing to a local storage file.
 */

public class FileLoggingTree extends Timber.Tree {

    private Context context;
    private C1LogSettings logSettings;
    private LinkedBlockingQueue<Pair<C1LogTarget, JSONObject>> pendingQueue;
    private ExecutorService executor;
    /**
     * Loops on take, which blocks while the queue is empty, so the worker thread waits for
     * messages instead of polling.
     */
    private Runnable writerTask = new Runnable() {
        @Override
        public void run() {
            try {
                while(true) {
                    Pair<C1LogTarget, JSONObject> pendingMessage = pendingQueue.take();
                    writeLogs(pendingMessage);
                }
            } catch (Exception ex) {
                // The writer stops on any exception
            }
        }
    };

    public FileLoggingTree(Context context, C1LogSettings logSettings) {
        pendingQueue = new LinkedBlockingQueue<>();
        // A single thread writes the queued pairs one batch at a time in the order they are taken.
        executor = Executors.newFixedThreadPool(1);
        this.context = context;
        this.logSettings = logSettings;
        // Started last, after the queue and settings it reads have been assigned.
        executor.execute(writerTask);
    }

    @Override
    public boolean equals(Object o) {
        // Any two FileLoggingTree instances count as equal, whatever their settings.
        return o instanceof FileLoggingTree;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (!logSettings.isEnabled() || context == null) {
            return;
        }

        for(C1LogTarget target: logSettings.getTargets()){
            if (target.isValidLogCriteria(C1LogTarget.C1LogType.FILE, priority)) {
                // Each matching target gets its own JSON object, built on the calling thread
                // before queuing.
                JSONObject jsonObject = LogMessageFormatter.getJson(context, priority, message);
                pendingQueue.add(Pair.create(target, jsonObject));
            }
        }
    }

    /**
     * Method executed in worker thread: writes contents of the pendingQueue to the log file.
     * Uses lock to guard against concurrent writes
     */
    private synchronized void writeLogs(Pair<C1LogTarget, JSONObject> m) {
        if (context == null) {
            throw new IllegalStateException();
        }

        try {
            File logDirectory = FileUtil.createLogDirectory(context);

            // Extract unique files to write to
            Map<File, List<JSONObject>> joMap = new HashMap<>();

            // The pair already taken seeds the map, so the take plus the drain below write every
            // message pending at that moment in one pass per file.
            File fileForEnqueuedPair = getLogFile(logDirectory, m.first);
            joMap.put(fileForEnqueuedPair, new ArrayList<JSONObject>());
            joMap.get(fileForEnqueuedPair).add(m.second);

            // Take all other pending messages from the queue
            List<Pair<C1LogTarget, JSONObject>> enqueuedPairs = new ArrayList<>();
            // drainTo moves everything queued right now without blocking; messages added
            // afterwards wait for the next take.
            pendingQueue.drainTo(enqueuedPairs);

            for(Pair<C1LogTarget, JSONObject> enqueuedPair : enqueuedPairs) {
                File entryLogFile = getLogFile(logDirectory, enqueuedPair.first);
                // Targets with the same file name share one list, so that file is read and written
                // once. Example: two targets named a.log and one named b.log give two map entries.
                if (!joMap.containsKey(entryLogFile)) {
                    joMap.put(entryLogFile, new ArrayList<JSONObject>());
                }
                joMap.get(entryLogFile).add(enqueuedPair.second);
            }

            // Write logs
            for(Map.Entry<File, List<JSONObject>> entry : joMap.entrySet()) {
                JSONArray jsonArray = readLogArray(entry.getKey());
                for(JSONObject jo : entry.getValue()) {
                    jsonArray.put(jo);
                }
                writeLogArray(entry.getKey(), jsonArray);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private File getLogFile(File logDirectory, C1LogTarget logTarget) {
        return new File(logDirectory, logTarget.getFileName());
    }

    private JSONArray readLogArray(File logFile) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (logFile.exists()) {
            String contents = FileUtil.getStringFromFile(logFile);
            // A missing or empty file starts a new empty array; any other text must parse as a
            // JSON array, or the JSONException reaches writeLogs.
            if (!TextUtils.isEmpty(contents)) {
                jsonArray = new JSONArray(contents);
            }
        }

        return jsonArray;
    }

    private void writeLogArray(File logFile, JSONArray jsonArray) throws IOException {
        FileOutputStream fos = new FileOutputStream(logFile, false);
        // Overwrites the file, adding a line break after each '},', so '[{"a":1},{"b":2}]' is
        // written on two lines.
        fos.write(jsonArray.toString().replace("},", "},\n").getBytes());
        fos.close();
    }
}
