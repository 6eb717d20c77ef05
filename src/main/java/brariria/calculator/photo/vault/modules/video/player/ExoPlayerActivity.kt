/*
 * Shows a full-screen, title-less player for one encrypted video, whose file path comes in the
 * "path" intent extra. onCreate must set the layout before initPlayer, because the player is
 * attached to the PlayerView in that layout. initPlayer must also run before playVideo, which uses
 * the lateinit player. Data is read through DecryptingDataSource, so the file on disk stays
 * encoded, and playback stops in onStop before the player is released in onDestroy.
 */
package brariria.calculator.photo.vault.modules.video.player

import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.view.WindowManager

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter

import app.base.BaseActivity
import app.common.Logger

import brariria.calculator.photo.vault.R

class ExoPlayerActivity : BaseActivity() {

    private lateinit var player: ExoPlayer

    private fun initPlayer() {
        val bandwidthMeter = DefaultBandwidthMeter()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        val exoPlayer = SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build()


        findViewById<PlayerView>(R.id.exoPlayerView).hideController()
        findViewById<PlayerView>(R.id.exoPlayerView).player = exoPlayer
        player = exoPlayer
    }

    private fun playVideo(path: String?) {
        Logger.logWithTag("video", "path: $path")

        val extractorsFactory: ExtractorsFactory = DefaultExtractorsFactory()
        val mediaSource =
            ProgressiveMediaSource.Factory({
                DecryptingDataSource()
            }, extractorsFactory).createMediaSource(MediaItem.fromUri(Uri.parse("file://$path")))


        // Playback starts by itself as soon as preparation has buffered enough.
        player.playWhenReady = true
        player.prepare(mediaSource)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_exo_player)
        initPlayer()
        playVideo(intent.getStringExtra("path"))
    }

    override fun onStop() {
        super.onStop()
        findViewById<PlayerView>(R.id.exoPlayerView).player?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }
}
