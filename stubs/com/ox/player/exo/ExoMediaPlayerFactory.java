// Replacement for the player library's Exo factory: its players are android.media.MediaPlayer.
package com.ox.player.exo;

import android.media.MediaPlayer;

public class ExoMediaPlayerFactory {

    public static ExoMediaPlayerFactory create() {
        return new ExoMediaPlayerFactory();
    }

    public MediaPlayer createPlayer() {
        return new MediaPlayer();
    }
}
