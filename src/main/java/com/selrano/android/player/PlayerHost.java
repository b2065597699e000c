package com.selrano.android.player;

import android.app.Activity;

/**
 * Callbacks a screen implements to show the player and react to playback and track changes.
 */
public interface PlayerHost {

    void onPlaybackStarted();

    void onPlaybackStopped();

    Activity _getActivity();

    void setControlsVisible(boolean view, boolean animated);

    void setFullscreen(boolean fullscreen);

    void hideControls();

    void onTrackChanged(String title, String name);

    final class DefaultImpls {
        public static void applyDefaults(PlayerHost playerHost) {
        }
    }
}
