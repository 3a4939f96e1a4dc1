/*
 * Stand-in for the YouTube Android Player API (see YouTubeBaseActivity): the view that holds the player. Its
 * player plays nothing: it keeps the video and start time it was asked for, its full-screen state and whether it
 * was released, and shows them as the view's text.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {

    private final StandInPlayer player = new StandInPlayer();

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts the player: with an API key it is there at once, without one it cannot start. */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_APPLICATION_SIGNATURE);
        } else {
            listener.onInitializationSuccess(this, player, false);
        }
    }

    /** The player, for a look at what it was asked for. */
    public StandInPlayer getPlayer() {
        return player;
    }

    public class StandInPlayer implements YouTubePlayer {
        private String videoId;
        private int startMillis;
        private boolean fullscreen;
        private boolean released;
        private OnFullscreenListener fullscreenListener;

        @Override
        public void loadVideo(String videoId, int timeMillis) {
            this.videoId = videoId;
            this.startMillis = timeMillis;
            show();
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
            show();
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreen(fullscreen);
            }
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
        }

        @Override
        public int getCurrentTimeMillis() {
            return startMillis;
        }

        @Override
        public boolean isPlaying() {
            return false;
        }

        @Override
        public void release() {
            released = true;
            show();
        }

        public String getVideoId() {
            return videoId;
        }

        public boolean isFullscreen() {
            return fullscreen;
        }

        public boolean isReleased() {
            return released;
        }

        private void show() {
            setText("video " + videoId + " from " + startMillis + " ms" + (fullscreen ? ", full screen" : "")
                    + (released ? ", released" : ""));
        }
    }
}
