/*
 * Plays a single video in a YouTubePlayerView initialized with the API key string resource. On
 * success it sets a minimal player style without a fullscreen button and picks a video by the
 * device's supported language. It starts playback as soon as the video loads and closes the
 * activity when the video ends. Initialization failure also closes the activity, so the screen
 * never stays open without a player.
 */
package at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover

import android.os.Bundle

import at.torvaria.baselibrary.util.LocaleUtil
import at.torvaria.viaclaudiaaugustaapp.R

import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView

class YouTubeActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {


    override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, youtubePlayer: YouTubePlayer?, wasRestored: Boolean) {
        youtubePlayer?.run {
            // Setup runs only on a fresh initialization. A restored player is neither reloaded nor
            // given a second state listener.
            if (!wasRestored) {
                this.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL)

                //hide fullscreen button
                this.setFullscreen(false)
                this.setShowFullscreenButton(false)
                // The language comes from the supported set "de", "en" and "it", falling back to
                // "en". German and Italian get their own videos, and any other result gets the
                // default one.
                LocaleUtil(arrayOf("de","en","it"), "en").getSupportedContwiseLanguage().let {
                    when(it){
                        "de" -> this.loadVideo("ApdmMNXrcUY")
                        "it" -> this.loadVideo("XOwD8kx6Y9Y")
                        else -> this.loadVideo("soNVFGy3lQs")
                    }
                }
                this.setPlayerStateChangeListener(object : YouTubePlayer.PlayerStateChangeListener {
                    override fun onLoading() {
                    }

                    // Playback begins as soon as loading completes, without waiting for the user
                    // to press play.
                    override fun onLoaded(s: String) {
                        youtubePlayer.play()
                    }

                    override fun onAdStarted() {

                    }

                    override fun onVideoStarted() {

                    }

                    override fun onVideoEnded() {
                        // Ending the video closes the activity and returns the user to the
                        // previous screen.
                        this@YouTubeActivity.finish()
                    }

                    override fun onError(errorReason: YouTubePlayer.ErrorReason?) {

                    }
                })
            }
        }
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider?, errorReason: YouTubeInitializationResult?) {

        this@YouTubeActivity.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_youtube)
        val youTubePlayerView = findViewById<YouTubePlayerView>(R.id.ytp_player)
        // Initialization is asynchronous, and this activity receives the success or failure
        // callback.
        youTubePlayerView.initialize(getString(R.string.youtube_api_key), this)

    }

    override fun onResume() {

        super.onResume()

    }

    override fun onStop() {

        super.onStop()

    }
}
