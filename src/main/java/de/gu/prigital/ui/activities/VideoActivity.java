/*
 * Plays one video from the url in the intent extra "key.video.url" using ExoPlayer in a
 * PlayerView. A new player is built in onResume and released in onPause. The position read at
 * release, also kept across recreation through the saved state, is where the next player starts.
 * An empty or missing url shows an error toast and goes back. When playback ends, the activity
 * closes after one second.
 */
package de.gu.prigital.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;

/**
 * Activity to display videos
 */
public class VideoActivity extends AppCompatActivity {

    /**
     * Bundle key under which the playback position survives recreation.
     */
    private static final String KEY_PLAYBACK_POSITION = "key.playback.position";

    private PlayerView mVideoView;
    /**
     * getStringExtra may replace this with null, which the TextUtils.isEmpty checks treat the same
     * as empty.
     */
    private String mVideoUrl = "";
    private SimpleExoPlayer mPlayer;
    /**
     * Playback position in milliseconds: 0 on first start, updated on each release and restored
     * from saved state.
     */
    private long mPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);

        mVideoView = findViewById(R.id.videoview);

        if (getIntent() != null)
            mVideoUrl = getIntent().getStringExtra("key.video.url");

        // This also covers a missing extra, since TextUtils.isEmpty returns true for null as well
        // as "".
        if (TextUtils.isEmpty(mVideoUrl)) {
            Toast.makeText(PrigitalApplication.getContext(), R.string.general_error, Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    }

    /**
     * The player exists only between onResume and onPause; each resume with a url builds a new one.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The same emptiness check keeps a player from being built without a source.
        if (!TextUtils.isEmpty(mVideoUrl)) initPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    private void initPlayer() {

        // Create the player with default components
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(
                this);
        TrackSelector trackSelector =
                new DefaultTrackSelector();
        LoadControl loadControl = new DefaultLoadControl();

        mPlayer = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

        mVideoView.setPlayer(mPlayer);
        mPlayer.setPlayWhenReady(true);
        // Seeks to the remembered position before the source is prepared; on a first start this is
        // 0.
        mPlayer.seekTo(mPosition);

        mPlayer.addListener(new Player.EventListener() {
            @Override public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {}
            @Override public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}
            @Override public void onLoadingChanged(boolean isLoading) {}
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_ENDED) {
                    // Waits one second after the end is reached, then finishes the activity.
                    new Handler().postDelayed(VideoActivity.this::finish, 1000);
                }
            }
            @Override public void onRepeatModeChanged(int repeatMode) {}
            @Override public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}
            @Override public void onPlayerError(ExoPlaybackException error) {}
            @Override public void onPositionDiscontinuity(int reason) {}
            @Override public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}
            @Override public void onSeekProcessed() {}
        });

        Uri uri = Uri.parse(mVideoUrl);
        // Streams the url as a single progressive file over HTTP, sending the system's http.agent
        // property as the user agent.
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory(System.getProperty("http.agent")),
                new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));
        mPlayer.prepare(mediaSource, true, false);
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            // The position is read before release, because the player cannot report it afterwards;
            // the next initPlayer and onSaveInstanceState use it.
            mPosition = mPlayer.getCurrentPosition();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the position recorded at the last release.
        outState.putLong(KEY_PLAYBACK_POSITION, mPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs before onResume on recreation, so the new player seeks to the restored position.
        mPosition = savedInstanceState.getLong(KEY_PLAYBACK_POSITION);
    }
}
