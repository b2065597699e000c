/*
 * Lists the playback states, including seeking in either direction.
 */
package com.selrano.android.player;

public enum PlaybackState {
    stopped,
    playing,
    paused,
    interrupted,
    seekingForward,
    seekingBackward
}
