// Replacement for the player library's global configuration: which factory makes the players.
package com.ox.player.exo.player;

import com.ox.player.exo.ExoMediaPlayerFactory;

public class VideoViewConfig {
    ExoMediaPlayerFactory mPlayerFactory;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final VideoViewConfig mConfig = new VideoViewConfig();

        public Builder setPlayerFactory(ExoMediaPlayerFactory playerFactory) {
            mConfig.mPlayerFactory = playerFactory;
            return this;
        }

        public VideoViewConfig build() {
            return mConfig;
        }
    }
}
