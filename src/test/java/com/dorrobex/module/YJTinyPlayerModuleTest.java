/*
 * Exercises the module the way script would, calling its jsmethod_ entry points by reflection
 * inside a Robolectric Activity whose shadow media player knows three 5000 ms sources. Every reply
 * lands in events: call returns the first reply its own invocation produced, then runs 200 ms of
 * virtual time, and further idleMainLooper steps check timed behavior. Views are found by their
 * visible text, so the tests follow the button labels and child order of the view classes.
 */
package com.dorrobex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YJTinyPlayerModuleTest {
    /**
     * Three entries; only A has userInfo, and C's widget url is expected to become the files-dir
     * path that setUp registers.
     */
    private static final String DATA = "data:[{title:'A',url:'a',vid:'a',uid:'u',userInfo:{n:1}},{title:'B',url:'b',vid:'b'},"
            + "{title:'C',url:'widget://c',vid:'c'}]";
    private final List<JSONObject> events = new ArrayList<>();
    private Activity activity;
    private UZWebView window;
    private YJTinyPlayerModule module;
    private ShadowMediaPlayer player;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        String widget = new File(activity.getFilesDir(), "widget/c").getPath();
        for (String url : new String[]{"a", "b", widget}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 100));
        }
        // player always holds the newest shadow, so assertions made after a reshow check the
        // current media player.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player = shadow;
            }
        });
        window = new UZWebView(activity);
        activity.setContentView(window);
        module = new YJTinyPlayerModule(window);
    }

    private JSONObject call(String method, String args) throws Exception {
        int before = events.size();
        YJTinyPlayerModule.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module,
                new UZModuleContext(args, activity, new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject json) {
                        events.add(json);
                    }
                }));
        // Only this invocation's first reply is returned; later events stay in events for last().
        JSONObject reply = events.size() > before ? events.get(before) : null;
        // Longer than the 100 ms preparation delay set in setUp, so a shown item is prepared
        // before call returns.
        ShadowLooper.idleMainLooper(200);
        return reply;
    }

    private JSONObject last() {
        return events.get(events.size() - 1);
    }

    private void show(String args) throws Exception {
        call("addEventListener", "{}");
        call("showInView", "{" + DATA + args + "}");
    }

    private JSONObject item() throws Exception {
        return call("getInfo", "{}").getJSONObject("item");
    }

    private long position() throws Exception {
        return call("position", "{}").getLong("position");
    }

    // Only shown views are found.
    private TextView button(String text) {
        // Returns the first match or null; since it matches text, 锁定 and 解锁 each find the lock
        // button only in that state.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    private ViewGroup bar() {
        // Needs 选集 to be shown; children follow build order, so 0 is play, 1 is time and 2 is the
        // seek bar.
        return (ViewGroup) button("选集").getParent();
    }

    @Test
    public void showInViewPlacesTheChosenItemAndReportsProgress() throws Exception {
        // x and y in dp become pixel margins, w 'auto' becomes the screen width, and index 2
        // starts on C.
        show(",rect:{x:10,y:20,w:'auto',h:100},index:2");
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) window.getChildAt(0).getLayoutParams();
        assertEquals(UZUtility.dipToPix(10), params.leftMargin);
        assertEquals(UZUtility.dipToPix(20), params.topMargin);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, params.width);
        assertEquals(UZUtility.dipToPix(100), params.height);
        // 1.5 s of playback lets the progress loop fire, so the last event is a code 1 reply for
        // C.
        ShadowLooper.idleMainLooper(1500);
        assertEquals(1, last().getInt("code"));
        assertEquals("c", last().getString("vid"));
        JSONObject info = call("getInfo", "{}");
        assertEquals(2, info.getJSONObject("item").getInt("currentIndex"));
        assertTrue(info.getJSONObject("item").getString("url").endsWith("/widget/c"));
        assertTrue(info.getLong("position") > 1000);
        assertEquals(5000, call("duration", "{}").getLong("duration"));
    }

    @Test
    public void liveListAdvancesToItsLastItemAndSendsStyleActions() throws Exception {
        show(",isLive:true,styles:[{title:'分享'}]");
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) window.getChildAt(0).getLayoutParams();
        assertEquals(0, params.leftMargin);
        // Without rect the view starts at 0 and fills the screen height.
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, params.height);
        // Child 1 is the time label, which is hidden for live items.
        assertEquals(View.GONE, bar().getChildAt(1).getVisibility());
        // 10.5 s covers two 5000 ms items, so playback moves from A through B to C.
        ShadowLooper.idleMainLooper(10500);
        assertEquals("c", item().getString("vid"));
        button("分享").performClick();
        JSONObject action = last();
        assertEquals("分享", action.getString("title"));
        // index is the style's position in styles, and the action also carries the current item's
        // vid.
        assertEquals(0, action.getInt("index"));
        assertEquals("c", action.getString("vid"));
    }

    @Test
    public void nextPrevAndPlayIndexStopAtTheEnds() throws Exception {
        show("");
        call("prev", "{}");
        // prev at the first item and next at the last leave the index alone and raise a toast.
        assertEquals("没有上一集了!", ShadowToast.getTextOfLatestToast());
        call("next", "{}");
        call("next", "{}");
        assertEquals(2, item().getInt("currentIndex"));
        call("next", "{}");
        assertEquals("没有下一集了!", ShadowToast.getTextOfLatestToast());
        // An out-of-range index is ignored.
        call("playIndex", "{index:9}");
        assertEquals(2, item().getInt("currentIndex"));
        call("prev", "{}");
        call("playIndex", "{index:0}");
        JSONObject item = item();
        assertEquals("a", item.getString("vid"));
        assertEquals(1, item.getJSONObject("userInfo").getInt("n"));
    }

    @Test
    public void completionAdvancesUnlessLooping() throws Exception {
        show("");
        // 6.5 s passes A's 5000 ms end, so completion moved to B and reported it.
        ShadowLooper.idleMainLooper(6500);
        assertEquals("b", last().getString("vid"));
        assertEquals("b", item().getString("vid"));
        call("remove", "{}");
        show(",loop:true");
        // With loop set, the same span restarts A instead.
        ShadowLooper.idleMainLooper(5000);
        assertEquals("a", item().getString("vid"));
    }

    @Test
    public void updatesReplaceListEntries() throws Exception {
        show("");
        // Without data the entry stays as it was; the second update puts c2 at index 1, which next
        // then reaches.
        call("updateAtIndex", "{index:1}");
        call("updateAtIndex", "{index:1,data:{url:'widget://c',vid:'c2'}}");
        call("next", "{}");
        assertEquals("c2", item().getString("vid"));
        // updateAll swaps the whole list while the position stays at 1, so next lands on the third
        // new entry, z.
        call("updateAll", "{data:[{url:'a',vid:'x'},{url:'b',vid:'y'},{url:'a',vid:'z'}]}");
        call("next", "{}");
        assertEquals("z", item().getString("vid"));
    }

    @Test
    public void startStopReplayShowAndHide() throws Exception {
        // With autoPlay false the position stays at 0 until start is called.
        show(",autoPlay:false");
        assertEquals(0, position());
        call("start", "{}");
        call("seekTo", "{position:3000}");
        call("stop", "{}");
        long stopped = position();
        // After stop, a further second of virtual time leaves the position unchanged.
        ShadowLooper.idleMainLooper(1000);
        assertEquals(stopped, position());
        call("replay", "{}");
        assertTrue(position() < 1000);
        call("hidePlay", "{}");
        assertEquals(View.GONE, window.getChildAt(0).getVisibility());
        // hidePlay also pauses the media player, and showPlay resumes it.
        assertFalse(player.isReallyPlaying());
        call("showPlay", "{}");
        assertTrue(player.isReallyPlaying());
    }

    @Test
    public void screenShotAndShotButtonSendPng() throws Exception {
        show("");
        String base64 = call("screenShot", "{}").getString("base64");
        byte[] png = Base64.decode(base64, Base64.DEFAULT);
        // The decoded PNG has the same width as the player view.
        assertEquals(window.getChildAt(0).getWidth(), BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        button("截图").performClick();
        JSONObject shot = last();
        assertEquals(12, shot.getInt("code"));
        assertTrue(shot.getString("base64").length() > 100);
    }

    @Test
    public void removeAndCleanReleaseThePlayer() throws Exception {
        show("");
        call("remove", "{}");
        // After remove the player view is gone and getInfo sends no reply.
        assertEquals(0, window.getChildCount());
        assertNull(call("getInfo", "{}"));
        show("");
        ShadowMediaPlayer first = player;
        show("");
        assertEquals(1, window.getChildCount());
        // A second showInView keeps one child and releases the earlier media player.
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        module.onClean();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void fullScreenTurnsTheActivityAndLocks() throws Exception {
        show("");
        call("exitFullScreen", "{}");
        assertFalse(call("isFull", "{}").getBoolean("isFull"));
        call("enterFullScreen", "{}");
        call("enterFullScreen", "{}");
        assertTrue(call("isFull", "{}").getBoolean("isFull"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        View controller = (View) button("截图").getParent();
        // Two taps hide and re-show the bars; the second setShowing sees full screen and so shows
        // 锁定.
        controller.performClick();
        controller.performClick();
        button("锁定").performClick();
        assertTrue(call("isLock", "{}").getBoolean("isLock"));
        // While locked the bars stay hidden, so 返回 is not found.
        assertNull(button("返回"));
        button("解锁").performClick();
        // Unlocking shows the bars and 返回, whose tap leaves full screen and turns the Activity to
        // portrait.
        button("返回").performClick();
        assertFalse(call("isFull", "{}").getBoolean("isFull"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    @Config(shadows = SpeedShadow.class)
    public void volumeMuteAndSpeedReachThePlayer() throws Exception {
        show("");
        call("setVolume", "{volume:0.5}");
        // The shadow keeps left and right volumes separately; muting brings the right one to 0.
        assertEquals(0.5f, player.getLeftVolume(), 0);
        call("setMuted", "{isMute:true}");
        assertEquals(0f, player.getRightVolume(), 0);
        call("setSpeed", "{speed:1.5}");
        assertEquals(1.5f, SpeedShadow.speed, 0);
        button("倍速").performClick();
        // The speed button steps its own index from 1.0 to 1.25, ignoring the 1.5 set by script.
        assertEquals(1.25f, SpeedShadow.speed, 0);
        call("setScreenScaleType", "{scaleType:2}");
        // Changing the scale type leaves playback running.
        assertTrue(player.isReallyPlaying());
    }

    @Test
    public void controlsPlaySeekAndSwitchItems() throws Exception {
        show("");
        button("暂停").performClick();
        assertFalse(player.isReallyPlaying());
        SeekBar seekBar = (SeekBar) bar().getChildAt(2);
        seekBar.setProgress(2500);
        // setProgress alone never calls onStopTrackingTouch, so the listener is invoked directly
        // to seek.
        Shadows.shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        ShadowLooper.idleMainLooper();
        assertEquals(2500, position());
        button("选集").performClick();
        // Choosing row 1 sends a code 11 reply and switches to B.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        JSONObject change = last();
        assertEquals(11, change.getInt("code"));
        assertEquals("b", item().getString("vid"));
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        // clearCache is expected to empty exo-video-cache in the cache dir and reply with code 0.
        File cached = new File(activity.getCacheDir(), "exo-video-cache/part");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        assertEquals(0, call("clearCache", "{}").getInt("code"));
        assertFalse(cached.exists());
    }

    @Implements(MediaPlayer.class)
    public static class SpeedShadow extends ShadowMediaPlayer {
        /**
         * Static, so the test reads it without a handle on the shadow instance.
         */
        static float speed;

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            speed = params.getSpeed();
        }
    }
}
