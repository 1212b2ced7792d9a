// Replacement for the player library's Exo video view.
package com.ox.player.exo.player;

import android.content.Context;
import android.util.AttributeSet;

public class ExoVideoView extends VideoView {
    public ExoVideoView(Context context) {
        super(context);
    }

    public ExoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExoVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Caching belongs to the real media source; this replacement plays straight from the url.
    public void setCacheEnabled(boolean cacheEnabled) {
    }
}
