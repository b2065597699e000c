/*
 * Wraps one PlayableItem, which may be null, as a value. Two containers are equal and hash alike
 * exactly when their items are equal, and a null item hashes to zero.
 */
package com.selrano.android.amazeplayer.fragment;

import com.selrano.android.amazeplayer.item.PlayableItem;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackContainer {
  private final PlayableItem item;

  public PlaybackContainer(PlayableItem item) {
    this.item = item;
  }

  public final PlayableItem getItem() {
    return this.item;
  }

  @Override
  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof PlaybackContainer) {
        PlaybackContainer container = (PlaybackContainer) other;
        if (Intrinsics.areEqual(this.item, container.item)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  @Override
  public int hashCode() {
    PlayableItem item = this.item;
    return item != null ? item.hashCode() : 0;
  }

  @Override
  public String toString() {
    return "PlaybackContainer(item=" + this.item + ")";
  }
}
