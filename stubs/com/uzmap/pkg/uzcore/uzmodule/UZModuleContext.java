// Stand-in for the app engine's call context: one script call's arguments and its callback.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import java.io.File;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext extends JSONObject {
    private final Context mContext;
    private Consumer<JSONObject> mCallback;

    public UZModuleContext(String args, Context context, Consumer<JSONObject> callback) throws JSONException {
        super(args);
        mContext = context;
        mCallback = callback;
    }

    public Context getContext() {
        return mContext;
    }

    // widget://a/b is the app's own file a/b, kept under <files dir>/widget.
    public String makeRealPath(String path) {
        if (path.startsWith("widget://")) {
            return new File(mContext.getFilesDir(), "widget/" + path.substring(9)).getPath();
        }
        return path;
    }

    // With delete the callback is dropped, so later replies to this call go nowhere.
    public void success(JSONObject json, boolean delete) {
        if (mCallback != null) {
            mCallback.accept(json);
            if (delete) {
                mCallback = null;
            }
        }
    }
}
