// Replacement for the player library's media source helper: owns the media cache folder.
package com.ox.player.exo;

import android.content.Context;

import java.io.File;

public class ExoMediaSourceHelper {
    private final File mCacheDir;

    private ExoMediaSourceHelper(Context context) {
        mCacheDir = new File(context.getCacheDir(), "exo-video-cache");
    }

    public static ExoMediaSourceHelper getInstance(Context context) {
        return new ExoMediaSourceHelper(context);
    }

    public void clearCache() {
        File[] files = mCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
