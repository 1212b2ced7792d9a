/*
 * Sits over the player view and keeps the title bar, control bar, lock and screenshot buttons in
 * step through setShowing, which recomputes all of them from one showing flag.
 * addDefaultControlComponent attaches an item's bars and removeAllControlComponent detaches them.
 * When onPlayStateChanged reaches STATE_PLAYING, it hides the cover, restarts the once-a-second
 * progress loop and reapplies visibility so the auto-hide timer starts. While the controller is
 * locked, taps only toggle the lock button.
 */
package com.dorrobex.module.tiny.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.util.ModuleUtil;
import com.dorrobex.module.tiny.view.component.TitleView;
import com.dorrobex.module.tiny.view.component.VodControlView;
import com.ox.player.exo.controller.BaseVideoController;
import com.ox.player.exo.player.VideoView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lays the title and control bars over the video; a tap shows or hides them, the lock keeps them
 * hidden.
 */
public class StandardVideoController extends BaseVideoController {
    private final ImageView mCover;
    private final TextView mLock;
    private final TextView mShot;
    private TitleView mTitleView;
    private VodControlView mControlView;
    private boolean mShowShot;
    private boolean mLocked;
    /**
     * Last requested visibility, which onPlayStateChanged reapplies once playback starts.
     */
    private boolean mShowing;

    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            setShowing(false);
        }
    };

    /**
     * Reschedules itself each second only while playing, so it stops once playback pauses or the
     * control bar is removed; onPlayStateChanged starts it again.
     */
    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            if (mControlView != null && mPlayer.isPlaying()) {
                mControlView.setProgress(mPlayer.getDuration(), mPlayer.getCurrentPosition());
                postDelayed(this, 1000);
            }
        }
    };

    public StandardVideoController(Context context) {
        super(context);
        mCover = new ImageView(context);
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mCover);
        mLock = addButton("锁定", Gravity.START | Gravity.CENTER_VERTICAL);
        mLock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLocked = !mLocked;
                mLock.setText(mLocked ? "解锁" : "锁定");
                mLock.setBackgroundColor(mLocked ? 0xCCE53935 : 0x99000000);
                setShowing(!mLocked);
                // setShowing(true) shows the lock only in full screen and setShowing(false) hides
                // it, so the lock is forced visible afterwards to stay reachable.
                mLock.setVisibility(VISIBLE);
            }
        });
        mShot = addButton("截图", Gravity.END | Gravity.CENTER_VERTICAL);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocked) {
                    // Locked taps never touch the bars, so the bars only come back after
                    // unlocking.
                    mLock.setVisibility(mLock.getVisibility() == VISIBLE ? GONE : VISIBLE);
                } else {
                    setShowing(!mShowing);
                }
            }
        });
    }

    private TextView addButton(String text, int gravity) {
        TextView button = VodControlView.newButton(getContext(), text);
        button.setBackgroundColor(0x99000000);
        button.setVisibility(GONE);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    public void showShot(boolean showShot) {
        mShowShot = showShot;
    }

    /**
     * Adds the title and control bars for this item; its local or widget thumb covers the video
     * until it plays.
     */
    public void addDefaultControlComponent(TitleView titleView, boolean isLive, VodControlView controlView,
                                           UZModuleContext uzContext, final VideoInfoModel bean, final UZModuleContext listener) {
        mTitleView = titleView;
        mControlView = controlView;
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        addView(controlView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        controlView.setPlayer(mPlayer, isLive);
        // makeRealPath resolves the thumb; when it does not decode, the cover is hidden instead of
        // showing an empty image.
        Bitmap thumb = BitmapFactory.decodeFile(uzContext.makeRealPath(bean.getThumb()));
        mCover.setImageBitmap(thumb);
        mCover.setVisibility(thumb != null ? VISIBLE : GONE);
        mShot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject data = new JSONObject();
                    // The reply carries code 12 with the item's vid and uid, so the script can
                    // tell which item the frame belongs to.
                    data.put("code", 12);
                    data.put("vid", bean.getVid());
                    data.put("uid", bean.getUid());
                    data.put("base64", ModuleUtil.base64String(mPlayer.doScreenShot()));
                    if (listener != null) {
                        listener.success(data, false);
                    }
                } catch (JSONException | IOException ignored) {
                }
            }
        });
        // A locked controller keeps a new item's bars hidden.
        setShowing(!mLocked);
    }

    public void removeAllControlComponent() {
        removeView(mTitleView);
        removeView(mControlView);
        mTitleView = null;
        mControlView = null;
        setShowing(false);
    }

    public boolean isLocked() {
        return mLocked;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        if (mControlView != null) {
            mControlView.setPlayState(playState);
        }
        if (playState == VideoView.STATE_PLAYING) {
            mCover.setVisibility(GONE);
            // Removing before posting keeps a single progress loop even when STATE_PLAYING arrives
            // more than once.
            removeCallbacks(mProgress);
            post(mProgress);
            // Now that isPlaying is true, this arms the hide timer that setShowing skipped while
            // paused.
            setShowing(mShowing);
        }
    }

    private void setShowing(boolean showing) {
        mShowing = showing;
        // Without a control bar nothing is shown, though mShowing still records the request.
        boolean bars = showing && mControlView != null;
        if (mTitleView != null) {
            mTitleView.setVisibility(bars ? VISIBLE : GONE);
        }
        if (mControlView != null) {
            mControlView.setShown(bars);
        }
        mShot.setVisibility(bars && mShowShot ? VISIBLE : GONE);
        mLock.setVisibility(bars && mPlayer.isFullScreen() ? VISIBLE : GONE);
        // Each call cancels any pending hide and re-arms it only while the bars show and the
        // player plays, so paused bars stay up; bars shown at 0 ms during playback hide at 4000 ms
        // unless another call comes first.
        removeCallbacks(mHide);
        if (bars && mPlayer.isPlaying()) {
            postDelayed(mHide, 4000);
        }
    }
}
