/*
 * Seek notifications in seconds, and permission queries the playback controls check before they
 * act.
 */
package com.selrano.android.amazeplayer.fragment;

public interface PlaybackCallbacks {
  void beginSeek();

  void previewSeek(double time);

  void commitSeek(double time);

  boolean isControlsLocked();

  boolean isHideAllowed();

  boolean isShowAllowed();

  boolean isPlayLocked();
}
