/*
 * Plays a list of items parsed from the module parameters, in either an on-demand mode or a live
 * mode, with a shared controller and control view. mCurPos always holds one more than the index of
 * the item playing. next, prev, playIndex, the completion handlers and getCurrentItem all rely on
 * that offset. Every switch follows the same order: release the player, strip the control
 * components, then start(item). start(item) rebuilds the title, re-adds the components, sets the
 * URL and optionally plays. Events reach the JavaScript listener as JSON, with code 1 for progress
 * and code 11 for an on-demand item switch.
 */
package com.dorrobex.module.tiny.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Toast;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.util.ModuleUtil;
import com.dorrobex.module.tiny.view.component.MainView;
import com.dorrobex.module.tiny.view.component.TitleView;
import com.dorrobex.module.tiny.view.component.VodControlView;
import com.ox.player.exo.player.ExoVideoView;
import com.ox.player.exo.player.VideoView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FixdPlayView extends ExoVideoView {
    private UZModuleContext uzContext;
    /**
     * Corner radius in pixels. With 0 the clip path is a plain rectangle.
     */
    private int radius = 0;
    private Context mContext;
    private List<VideoInfoModel> mBeans;
    private StandardVideoController mController;
    /**
     * One past the index of the playing item. For example, playing item 0 gives mCurPos 1.
     */
    private int mCurPos;
    private JSONArray mStyles;
    private boolean forceDeviceOrientation;
    private TitleView titleView;
    private MainView mControlView;
    private UZModuleContext listener;
    /**
     * Set by every start(item) call. The event callbacks read vid and uid from it.
     */
    private VideoInfoModel mCurBean;

    public FixdPlayView(@NonNull Context context) {
        super(context);
        // The controller and the control view are created once and reused for every item.
        // Switching only removes and re-adds their components.
        mController = new StandardVideoController(getContext());
        mControlView = new MainView(getContext());
    }

    public FixdPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mController = new StandardVideoController(getContext());
        mControlView = new MainView(getContext());
    }

    public FixdPlayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mController = new StandardVideoController(getContext());
        mControlView = new MainView(getContext());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rounded clip is rebuilt on every draw from the measured size, so it follows any
        // resize.
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0,
                        this.getMeasuredWidth(), this.getMeasuredHeight()),
                radius, radius, Path.Direction.CW);

        // From API 28, clipPath rejects expanding region ops such as REPLACE when the app targets
        // that level. The newer branch therefore uses the intersecting overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipPath(path);
        } else {
            canvas.clipPath(path, Region.Op.REPLACE);
        }
        super.dispatchDraw(canvas);
    }

    public void setPlayData(UZModuleContext uzContext,UZModuleContext listener,boolean isLive,int radius){
        this.radius=radius;
        this.uzContext=uzContext;
        this.listener=listener;
        mContext=uzContext.getContext();
        mStyles = uzContext.optJSONArray("styles");
        // Defaults to true. The on-demand mode passes its inverse to the control view, while the
        // live mode passes it unchanged.
        forceDeviceOrientation=uzContext.optBoolean("forceDeviceOrientation",true);
        // The isLive flag picks which list parser and which set of listeners are used.
        if(isLive){
            fixzPlay();
        }else{
            fixdPlay();
        }
    }
    /**
     * 定制点播
     */
    public void fixdPlay() {

        boolean showBottomProcess=uzContext.optBoolean("showBottomProcess",true);
        boolean showSelect=uzContext.optBoolean("showSelect",true);
        boolean showSpeed=uzContext.optBoolean("showSpeed",true);
        boolean loop=uzContext.optBoolean("loop",false);
        boolean showBack=uzContext.optBoolean("showBack",true);
        setLooping(loop);
        // Precondition: "index" (default 0) must fall inside the parsed list. Otherwise mBeans.get
        // throws.
        mBeans = ModuleUtil.getfixdList(uzContext);
        setVideoController(mController);
        mCurPos = uzContext.optInt("index", 0);
        final VideoInfoModel bean = mBeans.get(mCurPos);
        mControlView.mIsShowBottomProgress = showBottomProcess;
        mControlView.setData(mBeans, mCurPos);
        mControlView.setStyles(mStyles,uzContext);
        mControlView.showSelect(showSelect);
        mControlView.showSpeed(showSpeed);
        mControlView.showBack(showBack);
        mControlView.setForceDeviceOrientation(!forceDeviceOrientation);
        mControlView.setOnProcessListener(
                new VodControlView.OnProcessListener() {
                    @Override
                    public void onProcessChanged(final int process) {
                        try {
                            JSONObject data = new JSONObject();
                            data.put("vid", mCurBean.getVid());
                            data.put("uid", mCurBean.getUid());
                            data.put("position", process);
                            data.put("code", 1);
                            if(listener!=null){
                                listener.success(data, false);
                            }
                        } catch (JSONException ignored) {
                        }
                    }
                }
        );
        mControlView.setOnRateSwitchListener(new MainView.OnRateSwitchListener() {
            @Override
            public void onRateChange(VideoInfoModel item, final int currentIndex) {
                // Restores the offset invariant: selecting index 2 makes mCurPos 3.
                mCurPos = currentIndex;
                mCurPos++;
                try {
                    JSONObject data = new JSONObject();
                    data.put("vid", item.getVid());
                    data.put("uid", item.getUid());
                    data.put("index", currentIndex);
                    data.put("code", 11);
                    if(listener!=null){
                        listener.success(data, false);
                    }
                } catch (JSONException ignored) {
                }
                // Releasing and stripping the components first lets start(item) add a fresh set to
                // an empty controller.
                release();
                mController.removeAllControlComponent();
                start(item);
            }
        });

        // Incremented before start, so with index 0 mCurPos becomes 1 while item 0 plays.
        mCurPos++;
        start(bean);
        addOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                if (playState == STATE_PLAYBACK_COMPLETED) {
                    // With looping on, the player repeats by itself. Otherwise a finished item
                    // advances through next when the list has more than one entry.
                    if (!loop) {
                        if (mBeans.size() > 1) {
                            next();
                        }
                    }
                }
            }
        });
    }

    /**
     * 直播
     */
    public void fixzPlay() {
        // Live mode parses its list with a different parser, and its item switches send no code 11
        // event.
        mBeans = ModuleUtil.getfixzList(uzContext);
        setVideoController(mController);
        mCurPos = uzContext.optInt("index", 0);
        boolean showBack=uzContext.optBoolean("showBack",true);
        VideoInfoModel bean = mBeans.get(mCurPos);
        mControlView.showBack(showBack);

        mControlView.setData(mBeans, mCurPos);
        mControlView.setStyles(mStyles,uzContext);
        mControlView.setForceDeviceOrientation(forceDeviceOrientation);
        mControlView.setOnProcessListener(
                new VodControlView.OnProcessListener() {
                    @Override
                    public void onProcessChanged(final int process) {
                        try {
                            JSONObject data = new JSONObject();
                            data.put("vid", mCurBean.getVid());
                            data.put("uid", mCurBean.getUid());
                            data.put("position", process);
                            data.put("code", 1);
                            if(listener!=null){
                                listener.success(data,false);
                            }
                        } catch (JSONException ignored) {
                        }
                    }
                }
        );
        mControlView.setOnRateSwitchListener(new MainView.OnRateSwitchListener() {
            @Override
            public void onRateChange(VideoInfoModel item, final int currentIndex) {
                mCurPos = currentIndex;
                mCurPos++;
                release();
                mController.removeAllControlComponent();
                start(item);
            }
        });

        addOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                if (playState == STATE_PLAYBACK_COMPLETED) {

                    // Same advance as next, except that at the last item it stops without showing
                    // a toast.
                    if (mBeans.size() > 1) {
                        if (mCurPos <= mBeans.size() - 1) {
                            final VideoInfoModel itemData = mBeans.get(mCurPos);
                            mControlView.setData(mBeans, mCurPos);
                            mCurPos++;
                            release();
                            mController.removeAllControlComponent();
                            start(itemData);
                        }
                    }
                }
            }
        });

        // Control-view actions are forwarded to the listener after the current item's vid and uid
        // are added.
        mControlView.setOnActionListener(new MainView.OnActionListener() {
            @Override
            public void onClick(JSONObject jb) {
                try {
                    jb.put("vid", mCurBean.getVid());
                    jb.put("uid", mCurBean.getUid());
                    if(listener!=null){
                        listener.success(jb, false);
                    }
                } catch (JSONException ignored) {
                }
            }
        });

        mCurPos++;
        start(bean);
    }

    //播放下一集
    public void next() {
        // With 3 items and item 1 playing (mCurPos 2), 2 <= 2 holds, so item 2 starts and mCurPos
        // becomes 3. The next call fails the check and shows the toast. A single-item list
        // restarts item 0 and leaves mCurPos unchanged.
        if (mBeans.size() > 1) {
            if (mCurPos <= mBeans.size() - 1) {

                final VideoInfoModel itemData = mBeans.get(mCurPos);
                mControlView.setData(mBeans, mCurPos);
                mCurPos++;
                release();
                mController.removeAllControlComponent();
                start(itemData);
            } else {
                Toast.makeText(getContext(),"没有下一集了!", Toast.LENGTH_LONG).show();
            }
        } else {
            final VideoInfoModel itemData = mBeans.get(0);
            mControlView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            start(itemData);
        }
    }

    //播放上一集
    public void prev() {
        if (mBeans.size() > 1) {
            // The previous item sits at mCurPos - 2. For example, with mCurPos 3 item 1 starts and
            // mCurPos becomes 2. With mCurPos 1 (first item playing) the check fails and the toast
            // is shown.
            if (mCurPos <= mBeans.size() && mCurPos >= 2) {

                final VideoInfoModel itemData = mBeans.get(mCurPos - 2);
                mControlView.setData(mBeans, mCurPos - 2);
                mCurPos--;
                release();
                mController.removeAllControlComponent();
                start(itemData);
            } else {
                Toast.makeText(getContext(),"没有上一集了!", Toast.LENGTH_LONG).show();
            }
        } else {
            final VideoInfoModel itemData = mBeans.get(0);
            mControlView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            start(itemData);
        }
    }

    //播放指定
    public void playIndex(int index){
        if (mBeans.size() > 1) {
            // An index outside the list is ignored without any message. A valid index sets mCurPos
            // to index + 1 to keep the offset.
            if (mCurPos <=mBeans.size() && index >= 0&&index<mBeans.size()) {
                final VideoInfoModel itemData = mBeans.get(index);
                mControlView.setData(mBeans, index);
                mCurPos = index+1;
                release();
                mController.removeAllControlComponent();
                start(itemData);
            }
        } else {
            // In a one-item list the requested index is ignored and item 0 restarts.
            final VideoInfoModel itemData = mBeans.get(0);
            mControlView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            start(itemData);
        }
    }

    private void start(VideoInfoModel bean) {
        mCurBean = bean;
        // autoPlay, showShot and hideControl are re-read from the original context on every
        // switch, so they apply to every item.
        boolean autoPlay=uzContext.optBoolean("autoPlay",true);
        boolean showShot=uzContext.optBoolean("showShot",true);
        String title = bean.getTitle();
        boolean isLive = bean.isLive();
        String videoUrl = bean.getUrl();
        // A new TitleView is created for each item, and the controller's earlier components were
        // already removed by the caller.
        titleView = new TitleView(getContext());
        titleView.setTitle(title);
        mController.showShot(showShot);
        mController.addDefaultControlComponent(
                titleView,
                isLive,
                mControlView,
                uzContext, bean, listener
        );
        boolean hideControl=uzContext.optBoolean("hideControl",false);
        if(hideControl){
            // hideControl strips the components just added, leaving playback with no on-screen
            // controls.
            mController.removeAllControlComponent();
        }
        setUrl(videoUrl);
        // When autoPlay is false, only the URL is set and playback waits for an explicit start().
        if (autoPlay) {
            start();
        }
    }
    public void enterFullScreen() {
        if (mControlView != null) {
            // Passes the inverse of forceDeviceOrientation to toggleFullScreen, which switches
            // between full screen and normal either way.
            mControlView.toggleFullScreen(!forceDeviceOrientation);
        }
    }

    public boolean isLock(){
        if(mController!=null){
            return mController.isLocked();
        }
        return false;
    }

    public void updateData(int index,VideoInfoModel model){
        // An index that is negative or at or past the list size leaves the list unchanged.
        if(index >= 0 && mBeans.size()>index){
            mBeans.set(index,model);
        }
    }

    public void updateAll(List<VideoInfoModel> mBeans){
        // Only the list reference is replaced. mCurPos and the control view's data are left
        // untouched.
        this.mBeans=mBeans;
    }

    public JSONObject getCurrentItem(){
        JSONObject json=new JSONObject();
        try{
            // mCurPos is one past the item playing.
            VideoInfoModel model=mBeans.get(mCurPos - 1);
            // For example, mCurPos 3 reports currentIndex 2.
            json.put("currentIndex",mCurPos - 1);
            json.put("vid",model.getVid());
            json.put("url",model.getUrl());
            json.put("userInfo",model.getUserInfo());
        }catch (JSONException ignored){}
        return json;
    }

    public void clean() {
        // Pauses before releasing the player, so the view can be detached or dropped afterwards.
        pause();
        release();
    }
}
