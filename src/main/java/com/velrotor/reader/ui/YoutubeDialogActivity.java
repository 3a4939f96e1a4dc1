/*
 * Plays a single YouTube video full screen and returns the playback position and playing state to
 * the activity that started it. The caller passes the video id and a start position in the intent
 * extras. onCreate starts player initialization, and onInitializationSuccess loads the video at
 * that position. Leaving full screen and pressing back both end in finishWithResult, and the
 * lifecycle callbacks report start, stop and destroy to ApplicationTrackerHelper.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.velrotor.reader.R;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.utilities.ApplicationTrackerHelper;

public class YoutubeDialogActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener,  YouTubePlayer.OnFullscreenListener {

    /**
     * Stays null until initialization succeeds, which is why finishWithResult checks it.
     */
    private YouTubePlayer mPlayer;
    private String mVideoId;
    private int mTimeStamp;
    private AppResources mAppResources;
    public static final String YOUTUBE_VIDEO_ID_DIALOG = "YOUTUBE_VIDEO_ID_DIALOG";
    public static final String YOUTUBE_TIMESTAMP_DIALOG = "YOUTUBE_TIMESTAMP_DIALOG";
    public static final String YOUTUBE_VIDEO_PLAYING_STATE = "YOUTUBE_VIDEO_PLAYING_STATE";

    /**
     * The position and playing state must be read before release. If the player never initialized,
     * the result carries no extras but is still RESULT_OK.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        if (mPlayer != null) {
            data.putExtra(YOUTUBE_TIMESTAMP_DIALOG, mPlayer.getCurrentTimeMillis());
            data.putExtra(YOUTUBE_VIDEO_PLAYING_STATE, mPlayer.isPlaying());
            mPlayer.release();
        }

        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAppResources = ContextHolder.Companion.getInstance().appResources;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.youtube_dialog);

        // Zero animation resources turn off the opening transition.
        overridePendingTransition(0, 0);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // getExtras is used without a null check, so the starting intent must carry extras. A
        // missing timestamp reads as 0, which starts the video from the beginning.
        mVideoId = extras.getString(YOUTUBE_VIDEO_ID_DIALOG);
        mTimeStamp = extras.getInt(YOUTUBE_TIMESTAMP_DIALOG);
        String yt_apiKey = mAppResources.getString(R.string.google_developer_api_key);

        YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
        youTubePlayerView.initialize(yt_apiKey, YoutubeDialogActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplicationTrackerHelper.getInstance().applicationDestroyed();
    }

    @Override
    public void onFullscreen(boolean b) {
        if (!b) {
            finishWithResult();
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider arg0,
                                        YouTubeInitializationResult errorReason) {
        // A recoverable error shows the player library's dialog with request code 1; any other
        // error shows a toast that includes the reason.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, 1).show();
        } else {
            String errorMessage = mAppResources.getString(R.string.session_livestream_error_init, errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider arg0,
                                        YouTubePlayer youTubePlayer, boolean wasRestored) {
        mPlayer = youTubePlayer;
        mPlayer.setFullscreen(true);
        mPlayer.setOnFullscreenListener(this);
        mPlayer.setFullscreenControlFlags(2);

        // With no video id, the player stays initialized but loads nothing.
        if (!TextUtils.isEmpty(mVideoId)) {
            mPlayer.loadVideo(mVideoId, mTimeStamp);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationTrackerHelper.getInstance().applicationStopped();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationTrackerHelper.getInstance().applicationStarted(AbstractTracker.StartingMethods.User);
    }
}
