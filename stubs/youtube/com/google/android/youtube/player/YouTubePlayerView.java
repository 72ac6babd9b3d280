/*
 * Stand-in for the YouTube Android Player API (see YouTubeBaseActivity). It plays nothing: as the
 * real view does, it reports back on the main thread after the call: initialising succeeds, a
 * loaded video is reported as loaded, and play reports the video's start and then its end.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

  private final Handler handler = new Handler(Looper.getMainLooper());

  public YouTubePlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
    // wasRestored is always false, and no developer key or network check can fail here.
    handler.post(() -> listener.onInitializationSuccess(this, new Player(), false));
  }

  private final class Player implements YouTubePlayer {
    private PlayerStateChangeListener listener;
    private String videoId;

    /**
     * Style and fullscreen calls are ignored, where the API's player changes its controls and
     * size.
     */
    @Override
    public void setPlayerStyle(PlayerStyle style) {
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
    }

    @Override
    public void setShowFullscreenButton(boolean show) {
    }

    @Override
    public void loadVideo(String videoId) {
      this.videoId = videoId;
      handler.post(() -> {
        if (listener != null) {
          listener.onLoading();
          listener.onLoaded(videoId);
        }
      });
    }

    @Override
    public void play() {
      handler.post(() -> {
        if (listener != null && videoId != null) {
          listener.onVideoStarted();
          listener.onVideoEnded();
        }
      });
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
      this.listener = listener;
    }
  }
}
