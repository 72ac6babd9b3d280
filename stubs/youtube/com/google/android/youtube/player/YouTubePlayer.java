/* Stand-in for the YouTube Android Player API (see YouTubeBaseActivity): the player and its listeners. */
package com.google.android.youtube.player;

/**
 * Declares only some of the API player's methods, which also include pause, seekToMillis and
 * release.
 */
public interface YouTubePlayer {

  void setPlayerStyle(PlayerStyle style);

  void setFullscreen(boolean fullscreen);

  void setShowFullscreenButton(boolean show);

  void loadVideo(String videoId);

  void play();

  void setPlayerStateChangeListener(PlayerStateChangeListener listener);

  enum PlayerStyle {
    DEFAULT,
    MINIMAL,
    CHROMELESS
  }

  enum ErrorReason {
    EMBEDDING_DISABLED,
    NETWORK_ERROR,
    NOT_PLAYABLE,
    UNKNOWN
  }

  interface Provider {
    void initialize(String developerKey, OnInitializedListener listener);
  }

  interface OnInitializedListener {
    void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

    void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
  }

  interface PlayerStateChangeListener {
    void onLoading();

    void onLoaded(String videoId);

    void onAdStarted();

    void onVideoStarted();

    void onVideoEnded();

    void onError(ErrorReason reason);
  }
}
