/*
 * Moves every file and folder inside one directory into another and broadcasts progress after each
 * file. moveFilesBetweenStorageLocation first counts the files, then resets the counter and walks
 * the tree. The running count and the total are instance fields shared by the recursion and read
 * into each broadcast. The source directory itself is left in place; only its contents move.
 */
package com.velrotor.reader.utilities;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velrotor.reader.Application;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Moves the downloaded files from one storage location to another, telling the progress by a local broadcast.
 */
public class RenameAndMoveFiles {
    public static final String ACTION_FILE_MOVED = "com.velrotor.reader.file.moved.action";

    /**
     * Files moved so far in the current run; the broadcasts report it next to total.
     */
    private long moved;
    private long total;

    public void moveFilesBetweenStorageLocation(File from, File to) throws IOException {
        // Canonical paths make different spellings of the same folder (via "..", or links) count
        // as equal, so a folder is never moved into itself.
        if (from.getCanonicalPath().equals(to.getCanonicalPath())) {
            return;
        }
        total = count(from);
        moved = 0;
        move(from, to);
    }

    private long count(File file) {
        // Only non-directories count. An empty folder adds 0, so total matches the number of
        // broadcasts.
        if (!file.isDirectory()) {
            return 1;
        }
        long count = 0;
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            count += count(children[i]);
        }
        return count;
    }

    private void move(File from, File to) throws IOException {
        File[] children = from.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            File target = new File(to, children[i].getName());
            if (children[i].isDirectory()) {
                // A folder that already exists at the target is reused, so two trees merge instead
                // of failing.
                if (!target.isDirectory() && !target.mkdirs()) {
                    throw new IOException("Unable to create " + target);
                }
                move(children[i], target);
                // By this point the recursion has emptied the folder, so deleting it removes the
                // now empty source copy.
                children[i].delete();
            } else {
                // REPLACE_EXISTING lets a file with the same name at the target be overwritten
                // instead of throwing.
                Files.move(children[i].toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                moved++;
                // Sent once per file. For example, the third of ten files sends moved 3 and total
                // 10.
                Intent intent = new Intent(ACTION_FILE_MOVED);
                intent.putExtra("com.velrotor.areader.moved_files", moved);
                intent.putExtra("com.velrotor.areader.total_files", total);
                LocalBroadcastManager.getInstance(Application.getAppContext()).sendBroadcast(intent);
            }
        }
    }
}
