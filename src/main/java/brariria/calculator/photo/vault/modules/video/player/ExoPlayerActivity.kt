package brariria.calculator.photo.vault.modules.video.player

import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.view.WindowManager

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter

import app.base.BaseActivity
import app.common.Logger

import brariria.calculator.photo.vault.R

class ExoPlayerActivity : BaseActivity() {

    private lateinit var player: ExoPlayer

    private fun initPlayer() {
        val bandwidthMeter = DefaultBandwidthMeter()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        val exoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector)


        findViewById<SimpleExoPlayerView>(R.id.exoPlayerView).hideController()
        findViewById<SimpleExoPlayerView>(R.id.exoPlayerView).player = exoPlayer
        player = exoPlayer
    }

    private fun playVideo(path: String?) {
        Logger.logWithTag("video", "path: $path")

        val extractorsFactory: ExtractorsFactory = DefaultExtractorsFactory()
        val mediaSource =
            ExtractorMediaSource(Uri.parse("file://$path"), {
                DecryptingDataSource()
            }, extractorsFactory, null, null)


        player.playWhenReady = true
        player.prepare(mediaSource)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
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
        findViewById<SimpleExoPlayerView>(R.id.exoPlayerView).player.stop()
    }
}
