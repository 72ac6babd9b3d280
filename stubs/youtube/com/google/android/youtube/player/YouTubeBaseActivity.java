/*
 * Stand-in for the YouTube Android Player API (not served by any registry; the player is an app of
 * the device). The base activity of a screen that holds a YouTubePlayerView.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Empty, where the API's activity manages the lifecycle of its YouTubePlayerView.
 */
public class YouTubeBaseActivity extends Activity {
}
