// Stand-in for the app engine's web window: only the frame the module's views are put in.
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.widget.FrameLayout;

public class UZWebView extends FrameLayout {

    public UZWebView(Context context) {
        super(context);
    }
}
