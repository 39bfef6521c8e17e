/*
 * Plays a video whose URLs arrive as intent extras, trying the SD URL first and switching once to
 * the mobile URL if playback fails. The progress bar is hidden once the player is prepared. The
 * playback position is saved into the instance state and restored when the activity is recreated.
 */
package br.com.ralrilia.escolasabatina.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import br.com.ralrilia.escolasabatina.R;

public class VideoActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private ProgressBar mProgress;
    private VideoView mVideoView;
    private String mURLMobile, mURLSD;
    public static final String VIDEO_URL_SD = "SDVideoURL";
    public static final String VIDEO_URL_MOBILE = "mobileVideoURL";
    /**
     * True while the SD source is being tried; onError clears it so the fallback to the mobile URL
     * happens only once.
     */
    private boolean mSD = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        mVideoView = findViewById(R.id.videoview);
        mProgress = findViewById(R.id.progressbar);
        getActionBar().hide();

        mURLSD = getIntent().getStringExtra(VIDEO_URL_SD);
        mURLMobile = getIntent().getStringExtra(VIDEO_URL_MOBILE);

        playVideo(mURLSD);
        // After a rotation or recreation playback goes on from where it was.
        if (savedInstanceState != null) mVideoView.seekTo(savedInstanceState.getInt("videoPosition"));
    }


    private void playVideo(String videoURL) {
        MediaController mediaController = new MediaController(this);

        mVideoView.setMediaController(mediaController);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setVideoURI(Uri.parse(videoURL));
        mVideoView.setSaveEnabled(true);
        mVideoView.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("videoPosition", mVideoView.getCurrentPosition());
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // The first error restarts playback with the mobile URL and returns true, marking the
        // error handled. A second error returns false, so VideoView's own error handling runs.
        if (mSD) {

            playVideo(mURLMobile);
            mSD = false;
            return true;
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {


        // Fires once the source is ready, so the spinner disappears only after the player has
        // loaded.
        mProgress.setVisibility(View.GONE);
    }

}
