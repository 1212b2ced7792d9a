/*
 * Turns a script call's data array into play-list entries, and turns bitmaps into Base64 text for
 * replies. The two list readers share one parser and differ only in the live flag they stamp on
 * every entry.
 */
package com.dorrobex.module.tiny.util;

import android.graphics.Bitmap;
import android.util.Base64;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleUtil {

    /**
     * 点播列表
     */
    public static List<VideoInfoModel> getfixdList(UZModuleContext moduleContext) {
        return getList(moduleContext, false);
    }

    /**
     * 直播列表
     */
    public static List<VideoInfoModel> getfixzList(UZModuleContext moduleContext) {
        return getList(moduleContext, true);
    }

    // Reads the array data with the keys jsmethod_updateAtIndex reads, plus userInfo.
    private static List<VideoInfoModel> getList(UZModuleContext moduleContext, boolean isLive) {
        List<VideoInfoModel> beans = new ArrayList<>();
        JSONArray data = moduleContext.optJSONArray("data");
        // A missing data array yields an empty list; entries keep their array order, so list
        // positions match the indexes the script uses.
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject v = data.optJSONObject(i);
            String url = v.optString("url", "");
            if (url.startsWith("widget")) {
                url = moduleContext.makeRealPath(url);
            }
            VideoInfoModel model = new VideoInfoModel(v.optString("title", ""), v.optString("thumb", ""), url, isLive,
                    v.optInt("screenScale", 0), v.optString("index", ""), v.optString("vid", ""), v.optString("uid", ""));
            model.setUserInfo(v.optJSONObject("userInfo"));
            beans.add(model);
        }
        return beans;
    }

    public static String base64String(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // NO_WRAP keeps the text on one line, so it can sit in a JSON value without line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
