/*
 * Copies the starting intent's EXTRA_TEXT to the clipboard, with EXTRA_SUBJECT as the clip label.
 * It then shows a short confirmation toast and finishes at once, so the activity never shows a
 * screen of its own.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.velrotor.reader.R;

/**
 * The share chooser's "copy to clipboard": the shared text goes to the clipboard.
 */
public class ShareToClipboardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        if (text != null) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(getIntent().getStringExtra(Intent.EXTRA_SUBJECT), text));
            Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
        }
        // Runs whether or not text was sent, so a share without text just closes with no toast.
        finish();
    }
}
