// Replacement for the player library's controller base: laid over the video area, told of the
// player and of every play state.
package com.ox.player.exo.controller;

import android.content.Context;
import android.widget.FrameLayout;

import com.ox.player.exo.player.VideoView;

public abstract class BaseVideoController extends FrameLayout implements VideoView.OnStateChangeListener {
    protected VideoView mPlayer;

    public BaseVideoController(Context context) {
        super(context);
    }

    public void setMediaPlayer(VideoView player) {
        mPlayer = player;
    }
}
