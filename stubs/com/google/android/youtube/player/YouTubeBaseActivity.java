/*
 * Stand-in for the YouTube Android Player API, which the registry does not serve; the player is not rebuilt: it
 * plays nothing and tells what it was asked for. Only the members the app calls.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/** The activity a YouTubePlayerView must live in. */
public class YouTubeBaseActivity extends Activity {
}
