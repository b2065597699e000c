/*
 * Declares the calls a hosting screen implements for a player: start of playback, cache and
 * progress changes, play-button state, hiding controls, alerts, and access to its Activity.
 */
package com.selrano.android.player;

import android.app.Activity;

public interface PlayerHost {

    void onPlaybackStarted();

    void onCacheStateChanged();

    Activity _getActivity();

    void onProgressChanged(boolean network, boolean animated);

    void updatePlayButton(boolean playing);

    void hideControls();

    void showAlert(String title, String detail);

    final class DefaultImpls {
        public static void applyDefaults(PlayerHost playerHost) {
        }
    }
}
