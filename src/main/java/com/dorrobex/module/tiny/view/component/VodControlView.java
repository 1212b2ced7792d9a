/*
 * Builds the bottom bar row, with a thin bottom progress below it, and drives the player handed in
 * through setPlayer. The controller feeds it play state and progress. setProgress moves the seek
 * bar, bottom progress and time text together and forwards the position to an optional listener,
 * while a finished seek drag calls seekTo on the player. setPlayer must come before any button
 * tap, since every handler uses mPlayer.
 */
package com.dorrobex.module.tiny.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ox.player.exo.player.VideoView;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.Locale;

/**
 * Bottom bar: play/pause, seek bar, time and full screen; a thin progress stands in for it while
 * it is hidden.
 */
public class VodControlView extends LinearLayout {
    /**
     * Public flag read only by setShown; it lets the bottom progress show while the bar is hidden,
     * but never for live items.
     */
    public boolean mIsShowBottomProgress;
    /**
     * Subclasses add their buttons here, after the built-in play, time, seek bar and full-screen
     * controls.
     */
    protected final LinearLayout mBar;
    protected VideoView mPlayer;
    protected boolean mForceDeviceOrientation;
    private final TextView mPlay;
    private final TextView mTime;
    private final SeekBar mSeekBar;
    private final TextView mFull;
    private final ProgressBar mBottomProgress;
    private boolean mIsLive;
    private OnProcessListener mOnProcessListener;

    public VodControlView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mBar = new LinearLayout(context);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        mBar.setBackgroundColor(0x99000000);
        addView(mBar);
        mPlay = addButton("播放", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
            }
        });
        mTime = addButton("00:00/00:00", null);
        mSeekBar = new SeekBar(context);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the drag ends, so dragging does not seek on every step.
                mPlayer.seekTo(seekBar.getProgress());
            }
        });
        // Zero width with weight 1 lets the seek bar take whatever width the buttons leave.
        mBar.addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mFull = addButton("全屏", new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen(mForceDeviceOrientation);
            }
        });
        mBottomProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(mBottomProgress, new LayoutParams(LayoutParams.MATCH_PARENT, UZUtility.dipToPix(2)));
    }

    protected TextView addButton(String text, OnClickListener listener) {
        TextView button = newButton(getContext(), text);
        if (listener != null) {
            button.setOnClickListener(listener);
        }
        mBar.addView(button);
        return button;
    }

    public static TextView newButton(Context context, String text) {
        TextView button = new TextView(context);
        int padding = UZUtility.dipToPix(4);
        button.setPadding(padding, padding, padding, padding);
        button.setTextSize(12);
        button.setTextColor(Color.WHITE);
        button.setText(text);
        return button;
    }

    /**
     * Called by the controller for each item; live hides the seek bar and time.
     */
    public void setPlayer(VideoView player, boolean isLive) {
        mPlayer = player;
        // setShown also reads mIsLive, to keep the bottom progress hidden for live items.
        mIsLive = isLive;
        mSeekBar.setVisibility(isLive ? GONE : VISIBLE);
        mTime.setVisibility(isLive ? GONE : VISIBLE);
    }

    public void setShown(boolean shown) {
        mBar.setVisibility(shown ? VISIBLE : GONE);
        // At most one of the two is visible: the bar when shown, otherwise the bottom progress if
        // the flag is on and the item is not live; shown false, flag on and an on-demand item give
        // the progress.
        mBottomProgress.setVisibility(!shown && mIsShowBottomProgress && !mIsLive ? VISIBLE : GONE);
    }

    public void setPlayState(int playState) {
        mPlay.setText(playState == VideoView.STATE_PLAYING ? "暂停" : "播放");
    }

    public void setProgress(long duration, long position) {
        // Values are milliseconds cast to int, so a 5000 ms item gives both bars a max of 5000.
        mSeekBar.setMax((int) duration);
        mSeekBar.setProgress((int) position);
        mBottomProgress.setMax((int) duration);
        mBottomProgress.setProgress((int) position);
        mTime.setText(time(position) + "/" + time(duration));
        if (mOnProcessListener != null) {
            mOnProcessListener.onProcessChanged((int) position);
        }
    }

    private static String time(long ms) {
        // Minutes are not wrapped into hours: 3725000 ms gives 62:05.
        return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    public void setForceDeviceOrientation(boolean forceDeviceOrientation) {
        mForceDeviceOrientation = forceDeviceOrientation;
    }

    /**
     * Enters or leaves full screen; with false the Activity also turns landscape or portrait.
     */
    public void toggleFullScreen(boolean forceDeviceOrientation) {
        // The target state is read from the player before toggling, so the label and the
        // orientation follow the new state.
        boolean full = !mPlayer.isFullScreen();
        if (full) {
            mPlayer.startFullScreen();
        } else {
            mPlayer.stopFullScreen();
        }
        // The context is cast to Activity here, so when the orientation is not forced this view
        // must have been created with an Activity context.
        if (!forceDeviceOrientation) {
            ((Activity) getContext()).setRequestedOrientation(full
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mFull.setText(full ? "小屏" : "全屏");
    }

    public void setOnProcessListener(OnProcessListener listener) {
        mOnProcessListener = listener;
    }

    public interface OnProcessListener {
        void onProcessChanged(int process);
    }
}
