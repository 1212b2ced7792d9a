// Replacement for the player library's video view: plays one url through a MediaPlayer from the
// configured factory. Frames are not drawn (no renderer): the video area is a plain black view.
package com.ox.player.exo.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ox.player.exo.controller.BaseVideoController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoView extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    private final FrameLayout mContainer;
    private final List<OnStateChangeListener> mListeners = new ArrayList<>();
    private MediaPlayer mMediaPlayer;
    private String mUrl;
    private int mState = STATE_IDLE;
    private boolean mLooping;
    private boolean mMute;
    private float mLeftVolume = 1;
    private float mRightVolume = 1;
    private float mSpeed = 1;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContainer = new FrameLayout(context);
        mContainer.setBackgroundColor(Color.BLACK);
        addView(mContainer);
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setVideoController(BaseVideoController controller) {
        controller.setMediaPlayer(this);
        mContainer.addView(controller);
        mListeners.add(controller);
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        mListeners.add(listener);
    }

    // Prepares and plays the url, or resumes a prepared, paused or completed player.
    public void start() {
        if (mMediaPlayer == null) {
            mMediaPlayer = VideoViewManager.getConfig().mPlayerFactory.createPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setLooping(mLooping);
            applyVolume();
            try {
                mMediaPlayer.setDataSource(mUrl);
                setPlayState(STATE_PREPARING);
                mMediaPlayer.prepareAsync();
            } catch (IOException e) {
                setPlayState(STATE_ERROR);
            }
        } else if (isInPlaybackState()) {
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        setPlayState(STATE_PREPARED);
        setSpeed(mSpeed);
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setPlayState(STATE_PLAYBACK_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setPlayState(STATE_ERROR);
        return true;
    }

    public void pause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            setPlayState(STATE_IDLE);
        }
    }

    public void replay(boolean resetPosition) {
        if (resetPosition) {
            seekTo(0);
        }
        start();
    }

    public void seekTo(long position) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo((int) position);
        }
    }

    public long getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
        applyVolume();
    }

    public void setMute(boolean mute) {
        mMute = mute;
        applyVolume();
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        if (isInPlaybackState()) {
            mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    // Kept for the renderer, which this replacement does not have.
    public void setScreenScaleType(int screenScaleType) {
    }

    public int[] getVideoSize() {
        return isInPlaybackState() ? new int[]{mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight()} : new int[]{0, 0};
    }

    public Bitmap doScreenShot() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    public boolean isFullScreen() {
        return mContainer.getParent() != this;
    }

    // The content moves into the Activity's decor view at full size, and back.
    public void startFullScreen() {
        removeView(mContainer);
        decorView().addView(mContainer);
    }

    public void stopFullScreen() {
        decorView().removeView(mContainer);
        addView(mContainer);
    }

    private ViewGroup decorView() {
        return (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mState != STATE_ERROR && mState != STATE_IDLE && mState != STATE_PREPARING;
    }

    private void applyVolume() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(mMute ? 0 : mLeftVolume, mMute ? 0 : mRightVolume);
        }
    }

    private void setPlayState(int playState) {
        mState = playState;
        for (OnStateChangeListener listener : mListeners) {
            listener.onPlayStateChanged(playState);
        }
    }

    public interface OnStateChangeListener {
        void onPlayStateChanged(int playState);
    }

    public static class SimpleOnStateChangeListener implements OnStateChangeListener {
        @Override
        public void onPlayStateChanged(int playState) {
        }
    }
}
