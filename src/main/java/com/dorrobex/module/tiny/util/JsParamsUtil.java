/*
 * Turns the rect object of a script call into pixel positions and sizes for placing the player
 * view. x and y fall back to 0, and w and h fall back to the display's full width and height in
 * pixels, so a missing rect fills the screen from its top-left corner.
 */
package com.dorrobex.module.tiny.util;

import android.content.Context;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONObject;

/**
 * Reads showInView's rect {x, y, w, h}, given in dp, as px.
 */
public class JsParamsUtil {
    /**
     * Created on the first getInstance call and shared after that; the class keeps no other state.
     */
    private static JsParamsUtil instance;

    public static JsParamsUtil getInstance() {
        if (instance == null) {
            instance = new JsParamsUtil();
        }
        return instance;
    }

    public int x(UZModuleContext moduleContext) {
        return rect(moduleContext, "x", 0);
    }

    public int y(UZModuleContext moduleContext) {
        return rect(moduleContext, "y", 0);
    }

    public int w(UZModuleContext moduleContext, Context context) {
        return rect(moduleContext, "w", context.getResources().getDisplayMetrics().widthPixels);
    }

    public int h(UZModuleContext moduleContext, Context context) {
        return rect(moduleContext, "h", context.getResources().getDisplayMetrics().heightPixels);
    }

    // A missing or "auto" value gives the fallback, already in px.
    private int rect(UZModuleContext moduleContext, String key, int fallback) {
        JSONObject rect = moduleContext.optJSONObject("rect");
        if (rect == null || !rect.has(key) || "auto".equals(rect.optString(key))) {
            return fallback;
        }
        return UZUtility.dipToPix(rect.optInt(key));
    }
}
