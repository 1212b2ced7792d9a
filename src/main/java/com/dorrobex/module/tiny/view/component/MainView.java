/*
 * Extends the bottom bar with an episode picker, a speed cycler, a full-screen back button and
 * buttons built from script styles, all appended to mBar after the inherited controls. Picks and
 * style taps leave the view only through the two listener interfaces the owner sets. setData must
 * come before the picker is tapped, since the dialog lists the titles of mBeans and preselects
 * mIndex.
 */
package com.dorrobex.module.tiny.view.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The control bar with 选集, 倍速, 返回 and the script's own style buttons.
 */
public class MainView extends VodControlView {
    private static final float[] SPEEDS = {0.75f, 1.0f, 1.25f, 1.5f, 2.0f};
    private final View mSelect;
    private final TextView mSpeed;
    private final View mBack;
    private List<VideoInfoModel> mBeans;
    private int mIndex;
    /**
     * Starts on the 1.0 entry of SPEEDS and is moved only by the speed button, so a speed set some
     * other way does not change where the next tap goes.
     */
    private int mSpeedIndex = 1;
    private boolean mShowBack;
    private OnRateSwitchListener mOnRateSwitchListener;
    private OnActionListener mOnActionListener;

    public MainView(Context context) {
        super(context);
        mSelect = addButton("选集", new OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] titles = new String[mBeans.size()];
                for (int i = 0; i < titles.length; i++) {
                    titles[i] = mBeans.get(i).getTitle();
                }
                new AlertDialog.Builder(getContext()).setSingleChoiceItems(titles, mIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Stored before the listener runs, so the next dialog preselects this
                        // pick; the listener receives the entry and its position.
                        mIndex = which;
                        if (mOnRateSwitchListener != null) {
                            mOnRateSwitchListener.onRateChange(mBeans.get(which), which);
                        }
                    }
                }).show();
            }
        });
        mSpeed = addButton("倍速", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps with modulo: from index 4 (2.0) a tap goes to index 0 (0.75), and the
                // label then reads 0.75X.
                mSpeedIndex = (mSpeedIndex + 1) % SPEEDS.length;
                mPlayer.setSpeed(SPEEDS[mSpeedIndex]);
                mSpeed.setText(SPEEDS[mSpeedIndex] + "X");
            }
        });
        mBack = addButton("返回", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same toggle and orientation rule as the 全屏 button; the back button is
                // shown only after a toggle into full screen.
                toggleFullScreen(mForceDeviceOrientation);
            }
        });
        // Stays hidden until toggleFullScreen finds showBack set and the player in full screen.
        mBack.setVisibility(GONE);
    }

    public void setData(List<VideoInfoModel> beans, int index) {
        mBeans = beans;
        mIndex = index;
    }

    public void showSelect(boolean show) {
        mSelect.setVisibility(show ? VISIBLE : GONE);
    }

    public void showSpeed(boolean show) {
        mSpeed.setVisibility(show ? VISIBLE : GONE);
    }

    public void showBack(boolean show) {
        // Only recorded; the back button's visibility changes on the next toggleFullScreen.
        mShowBack = show;
    }

    /**
     * A button per entry: its icon when the file is there, else its title.
     */
    public void setStyles(JSONArray styles, UZModuleContext uzContext) {
        for (int i = 0; styles != null && i < styles.length(); i++) {
            final JSONObject style = styles.optJSONObject(i);
            final int index = i;
            OnClickListener click = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Each tap copies the style, so adding index never alters the stored
                        // object; index is the style's place in the styles array, not its place in
                        // the bar.
                        JSONObject jb = new JSONObject(style.toString());
                        jb.put("index", index);
                        if (mOnActionListener != null) {
                            mOnActionListener.onClick(jb);
                        }
                    } catch (JSONException ignored) {
                    }
                }
            };
            Bitmap icon = BitmapFactory.decodeFile(uzContext.makeRealPath(style.optString("icon")));
            if (icon != null) {
                ImageView image = new ImageView(getContext());
                image.setImageBitmap(icon);
                image.setOnClickListener(click);
                // Icons are 24 dp square; whether icon or text, each style button goes after the
                // built-in buttons.
                mBar.addView(image, new LayoutParams(UZUtility.dipToPix(24), UZUtility.dipToPix(24)));
            } else {
                addButton(style.optString("title"), click);
            }
        }
    }

    @Override
    public void toggleFullScreen(boolean forceDeviceOrientation) {
        super.toggleFullScreen(forceDeviceOrientation);
        // Read after the super call, so isFullScreen already reflects the new state.
        mBack.setVisibility(mShowBack && mPlayer.isFullScreen() ? VISIBLE : GONE);
    }

    public void setOnRateSwitchListener(OnRateSwitchListener listener) {
        mOnRateSwitchListener = listener;
    }

    public void setOnActionListener(OnActionListener listener) {
        mOnActionListener = listener;
    }

    public interface OnRateSwitchListener {
        void onRateChange(VideoInfoModel bean, int index);
    }

    public interface OnActionListener {
        void onClick(JSONObject jb);
    }
}
