// Stand-in for the ScalableVideoView library (not served here): a small working video view that
// plays a raw resource through the platform's MediaPlayer onto a TextureView. Any failure to open
// or prepare the video comes back as an IOException, so the caller can fall back.
package com.yqritc.scalablevideoview;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private MediaPlayer mediaPlayer;

    /**
     * The scalableType attribute is not read, so the video is never rescaled; the library scales
     * it to fit that type.
     */
    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setRawData(int id) throws IOException {
        try {
            AssetFileDescriptor fd = getResources().openRawResourceFd(id);
            player().setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
        } catch (RuntimeException e) {
            throw new IOException("Cannot open video resource " + id, e);
        }
    }

    public void setVolume(float left, float right) {
        player().setVolume(left, right);
    }

    public void setLooping(boolean looping) {
        player().setLooping(looping);
    }

    public void prepare(MediaPlayer.OnPreparedListener listener) throws IOException {
        try {
            player().setOnPreparedListener(listener);
            player().prepare();
        } catch (RuntimeException e) {
            throw new IOException("Cannot prepare video", e);
        }
    }

    public void start() {
        player().start();
    }

    /** Stops playing and lets the player go. */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private MediaPlayer player() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            if (isAvailable()) {
                mediaPlayer.setSurface(new Surface(getSurfaceTexture()));
            }
        }
        return mediaPlayer;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        player().setSurface(new Surface(surface));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stop();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
