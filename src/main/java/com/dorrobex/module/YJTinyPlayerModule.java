/*
 * Exposes one on-screen video player to the hybrid app's JavaScript side. Each jsmethod_ method
 * receives its parameters and its reply channel through a UZModuleContext. All methods share the
 * single dView field. showInView builds and attaches the view, and remove or onClean clears it.
 * Every other method is a no-op while dView is null, so showInView must run first. The queries
 * reply once with code 0, but only when a view exists. A caller that asks before showInView never
 * gets its callback.
 */
package com.dorrobex.module;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.util.JsParamsUtil;
import com.dorrobex.module.tiny.util.ModuleUtil;
import com.dorrobex.module.tiny.view.FixdPlayView;
import com.ox.player.exo.ExoMediaPlayerFactory;
import com.ox.player.exo.ExoMediaSourceHelper;
import com.ox.player.exo.player.VideoViewConfig;
import com.ox.player.exo.player.VideoViewManager;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor configures the player backend, so it must run before any view is created.
 */
public class YJTinyPlayerModule extends UZModule {

    /**
     * The one player view this module drives. It is null before showInView and after remove or
     * onClean.
     */
    private FixdPlayView dView;
    private JsParamsUtil mJsParamsUtil;
    /**
     * Holds the context from addEventListener so events can be pushed to it repeatedly. The view
     * copies this reference during showInView, so addEventListener must come before showInView for
     * that view to report events.
     */
    private UZModuleContext listener;

    public YJTinyPlayerModule(UZWebView webView) {
        super(webView);

        // Sets the global player configuration to the ExoPlayer factory. Each new module instance
        // sets it again.
        VideoViewManager
                .setConfig(VideoViewConfig.newBuilder()
                        .setPlayerFactory(ExoMediaPlayerFactory.create())
                        .build());

        mJsParamsUtil = JsParamsUtil.getInstance();

    }

    public void jsmethod_addEventListener(UZModuleContext moduleContext) {
        listener = moduleContext;
    }

    /**
     * Each call removes the previous view, as remove does, and builds a new one.
     */
    public void jsmethod_showInView(UZModuleContext moduleContext) {
        // Detaching and releasing any earlier view first keeps at most one player alive and
        // attached.
        jsmethod_remove(moduleContext);
        // Caching is on unless openCache is false. The flag only turns the cache on and never
        // calls the setter with false.
        boolean openCache = moduleContext.optBoolean("openCache", true);
        boolean fixed = moduleContext.optBoolean("fixed", true);
        boolean isLive = moduleContext.optBoolean("isLive", false);
        // The corner radius arrives in dp and is converted to pixels here, because the view clips
        // its drawing with it.
        int radius = UZUtility.dipToPix(moduleContext.optInt("radius", 0));
        String fixedOn = moduleContext.optString("fixedOn", "");
        int w = mJsParamsUtil.w(moduleContext, context());
        int h = mJsParamsUtil.h(moduleContext, context());
        int x = mJsParamsUtil.x(moduleContext);
        int y = mJsParamsUtil.y(moduleContext);
        dView = new FixdPlayView(context());
        if (openCache) {
            dView.setCacheEnabled(true);
        }
        // setPlayData builds the playlist and starts the first item, so playback begins before the
        // view is attached.
        dView.setPlayData(moduleContext, listener, isLive, radius);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                w, h);
        // The margins inside a FrameLayout place the view's top-left corner at x,y in pixels.
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;

        // fixedOn and fixed are passed to the host unchanged, and the host decides where the view
        // is placed.
        insertViewToCurWindow(dView, layoutParams, fixedOn, fixed, true);
    }

    /**
     * A call without a data object is ignored, and so is an index outside the current list by
     * updateData.
     */
    public void jsmethod_updateAtIndex(UZModuleContext moduleContext){
        if(dView!=null){
            int index = moduleContext.optInt("index", 0);
            JSONObject v=moduleContext.optJSONObject("data");
            if(v==null){
                return;
            }
            String vid=v.optString("vid","");
            String uid=v.optString("uid","");
            String title=v.optString("title","");
            String thumb=v.optString("thumb","");
            String url=v.optString("url","");
            // A "widget" prefix marks a path inside the app package, which makeRealPath resolves.
            // Any other URL is used as given.
            if(url.startsWith("widget")){
                url=moduleContext.makeRealPath(url);
            }
            int screenScale=v.optInt("screenScale",0);
            String ind=v.optString("index","");
            // Items built here are always marked not live, whatever mode the view was started in.
            VideoInfoModel model=new VideoInfoModel(title,thumb,url,false,screenScale,ind,vid,uid);
            // Only the stored list entry changes, and the item now playing is not restarted. Index
            // defaults to 0, so a call without an index replaces the first entry.
            dView.updateData(index,model);
        }
    }

    public void jsmethod_updateAll(UZModuleContext moduleContext){
        if(dView!=null){
            // The whole list is swapped, while the view's current position counter is left as it
            // was.
            List<VideoInfoModel> mBeans= ModuleUtil.getfixdList(moduleContext);
            dView.updateAll(mBeans);
        }
    }

    public void jsmethod_clearCache(UZModuleContext moduleContext) {
        // Runs even when no view exists, because the cache belongs to the media source helper
        // rather than to dView.
        ExoMediaSourceHelper.getInstance(context()).clearCache();
        JSONObject json=new JSONObject();
        try {
            json.put("code",0);
            json.put("text","清除缓存完成!");
            moduleContext.success(json,true);
        } catch (JSONException ignored) {
        }
    }

    public void jsmethod_next(UZModuleContext moduleContext) {
        if (dView != null) {
            dView.next();
        }
    }
    public void jsmethod_prev(UZModuleContext moduleContext) {
        if (dView != null) {
            dView.prev();
        }
    }

    public void jsmethod_playIndex(UZModuleContext moduleContext){
        int index = moduleContext.optInt("index", 0);
        if (dView != null) {
            dView.playIndex(index);
        }
    }
    public void jsmethod_start(UZModuleContext moduleContext) {
        if (dView != null) {
            dView.start();
        }
    }

    public void jsmethod_stop(UZModuleContext moduleContext) {
        if (dView != null) {
            // Pauses without releasing, so a later start resumes from the same position.
            dView.pause();
        }
    }


    public void jsmethod_replay(UZModuleContext moduleContext) {
        if (dView != null) {
            dView.replay(true);
        }
    }
    public void jsmethod_showPlay(UZModuleContext moduleContext) {
        if (dView != null) {
            // Resumes playback before the view becomes visible again. hidePlay does the reverse
            // and uses GONE, which also frees the layout space.
            dView.start();
            dView.setVisibility(View.VISIBLE);
        }
    }
    public void jsmethod_hidePlay(UZModuleContext moduleContext) {
        if (dView != null) {
            dView.pause();
            dView.setVisibility(View.GONE);
        }
    }
    public void jsmethod_duration(UZModuleContext moduleContext) {
        if (dView != null) {
            long duration = dView.getDuration();
            JSONObject json=new JSONObject();
            try {
                json.put("code", 0);
                json.put("duration", duration);
                moduleContext.success(json, true);
            } catch (JSONException ignored) {
            }
        }
    }
    public void jsmethod_screenShot(UZModuleContext moduleContext) {
        if (dView != null) {
            // The frame is captured as a Bitmap and then base64-encoded. If encoding or the JSON
            // step fails, no reply is sent.
            Bitmap bitmap=dView.doScreenShot();
            try {
                String base64=ModuleUtil.base64String(bitmap);
                JSONObject json=new JSONObject();
                json.put("code", 0);
                json.put("base64", base64);
                moduleContext.success(json, true);
            } catch (JSONException | IOException ignored) {
            }
        }
    }

    public void jsmethod_position(UZModuleContext moduleContext) {
        if (dView != null) {
            long position = dView.getCurrentPosition();
            JSONObject json=new JSONObject();
            try {
                json.put("code", 0);
                json.put("position",position);
                moduleContext.success(json,true);
            } catch (JSONException ignored) {
            }
        }
    }

    public void jsmethod_seekTo(UZModuleContext moduleContext) {
        if (dView != null) {
            // Seeks to the absolute position given, which defaults to 0, the start.
            long position = moduleContext.optLong("position", 0);
            dView.seekTo(position);
        }
    }

    public void jsmethod_remove(UZModuleContext moduleContext) {
        if (dView != null) {
            // Stops and releases the player before detaching, then drops the reference so later
            // calls become no-ops.
            dView.clean();
            removeViewFromCurWindow(dView);
            dView=null;
        }
    }

    public void jsmethod_isFull(UZModuleContext moduleContext) {
        if (dView != null) {
            JSONObject json=new JSONObject();
            try {
                json.put("code", 0);
                json.put("isFull",dView.isFullScreen());
                moduleContext.success(json,true);
            } catch (JSONException ignored) {
            }
        }
    }
    public void jsmethod_setVolume(UZModuleContext moduleContext) {
        // The same level is applied to both channels. Volume defaults to 0, so a call without
        // volume silences playback.
        float volume = (float) moduleContext.optDouble("volume", 0);
        if (dView != null) {
            dView.setVolume(volume,volume);
        }
    }

    public void jsmethod_setMuted(UZModuleContext moduleContext) {
        boolean isMute = moduleContext.optBoolean("isMute", false);
        if (dView != null) {
            dView.setMute(isMute);
        }
    }

    public void jsmethod_setSpeed(UZModuleContext moduleContext) {
        // The default is 1.
        float speed = (float) moduleContext.optDouble("speed", 1);
        if (dView != null) {
            dView.setSpeed(speed);
        }
    }

    /**
     * enterFullScreen toggles, so each of the two acts only from the other state.
     */
    public void jsmethod_exitFullScreen(UZModuleContext moduleContext) {
        if (dView != null && dView.isFullScreen()) {
            dView.enterFullScreen();
        }
    }

    public void jsmethod_enterFullScreen(UZModuleContext moduleContext) {
        if (dView != null && !dView.isFullScreen()) {
            dView.enterFullScreen();
        }
    }

    public void jsmethod_isLock(UZModuleContext moduleContext) {
        if (dView != null) {
            JSONObject json=new JSONObject();
            try {
                json.put("code", 0);
                json.put("isLock",dView.isLock());
                moduleContext.success(json, true);
            } catch (JSONException ignored) {
            }
        }
    }

    public void jsmethod_getInfo(UZModuleContext moduleContext) {
        if (dView != null) {
            // Index 0 of getVideoSize is the width and index 1 is the height.
            int w=dView.getVideoSize()[0];
            int h=dView.getVideoSize()[1];
            long duration=dView.getDuration();
            long position=dView.getCurrentPosition();
            // This item carries the playlist index, vid, url and userInfo of the entry now
            // playing.
            JSONObject item= dView.getCurrentItem();
            JSONObject json=new JSONObject();
            try {
                json.put("code", 0);
                json.put("w",w);
                json.put("h",h);
                json.put("duration",duration);
                json.put("position",position);
                json.put("item",item);
                moduleContext.success(json, true);
            } catch (JSONException ignored) {
            }
        }
    }
    public void jsmethod_setScreenScaleType(UZModuleContext moduleContext){
        // For example, scaleType 2 is sent to the player as 5. Any value other than 1, 2 or 3,
        // including the default 0, leaves the scale unchanged.
        int scaleType = moduleContext.optInt("scaleType", 0);
        if (dView != null) {
            // maps the JS scale type onto the player's screen scale constants
            if(scaleType == 1){
                dView.setScreenScaleType(0);
            }else if(scaleType == 2){
                dView.setScreenScaleType(5);
            }else if (scaleType ==3){
                dView.setScreenScaleType(3);
            }
        }
    }

    @Override
    public void onClean() {
        if (dView != null) {
            dView.clean();
            dView = null;
        }
    }
}
