/*
 * Runs each call by looking up a public method named jsmethod_ plus the call's method name and
 * invoking it reflectively, with a fresh UZModuleContext built from the call's args. Media urls
 * are registered with the shadow media player first, with their durations, so it can prepare them.
 * The main looper only moves on when idleMainLooper advances virtual time, so each call's wait
 * decides how much playback happens before the next call.
 */
package com.dorrobex.module;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Does the app engine's part: puts a window on an Activity, loads the module and makes the script
 * calls of a calls file (-Dcalls=..., default example/calls.json), printing every reply.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

    @Test
    public void run() throws Exception {
        JSONObject file = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("calls", "example/calls.json"))), "UTF-8"));
        JSONObject media = file.getJSONObject("media");
        // Keys are urls and values are durations in milliseconds; the 100 is the shadow player's
        // preparation delay in milliseconds.
        for (Iterator<String> urls = media.keys(); urls.hasNext(); ) {
            String url = urls.next();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(media.getInt(url), 100));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UZWebView webView = new UZWebView(activity);
        activity.setContentView(webView);
        YJTinyPlayerModule module = new YJTinyPlayerModule(webView);
        JSONArray calls = file.getJSONArray("calls");
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            final String method = call.getString("method");
            UZModuleContext context = new UZModuleContext(call.optString("args", "{}"), activity, new Consumer<JSONObject>() {
                @Override
                public void accept(JSONObject json) {
                    String text = json.toString();
                    // Replies longer than 200 characters, such as screenshot Base64, are cut to
                    // 200 characters plus an ellipsis.
                    System.out.println(method + " -> " + (text.length() > 200 ? text.substring(0, 200) + "..." : text));
                }
            });
            YJTinyPlayerModule.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
            // A call without wait reads as 0 and only runs tasks already due; a wait of 1500 lets
            // about 1.5 s of timers, such as progress updates, run.
            ShadowLooper.idleMainLooper(call.optLong("wait"));
        }
        View window = activity.getWindow().getDecorView();
        // Draws the decor view at its laid-out size; native graphics mode lets the drawing produce
        // real pixels.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        module.onClean();
    }
}
