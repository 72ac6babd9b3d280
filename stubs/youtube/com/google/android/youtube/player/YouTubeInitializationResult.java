/* Stand-in for the YouTube Android Player API (see YouTubeBaseActivity): why a player did not start. */
package com.google.android.youtube.player;

/**
 * Has fewer values than the API's enum, and none of its error-dialog methods.
 */
public enum YouTubeInitializationResult {
  SUCCESS,
  SERVICE_MISSING,
  NETWORK_ERROR,
  INTERNAL_ERROR
}
