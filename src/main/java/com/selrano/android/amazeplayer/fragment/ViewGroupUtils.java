/*
 * Marks every direct child of a group as gone except the given one, which is left untouched;
 * children nested deeper are not visited.
 */
package com.selrano.android.amazeplayer.fragment;

import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;

import common.utils.core.app.AppContextHolder;

import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class ViewGroupUtils {

  public static final void hideAllChildrenExcept(ViewGroup group, View childView) {
    hideOtherChildren(group, childView);
  }

  private static final void hideOtherChildren(ViewGroup group, View childView) {
    Iterator iterator = RangesKt.until(0, group.getChildCount()).iterator();

    while (iterator.hasNext()) {
      int index = ((IntIterator) iterator).nextInt();
      View child = group.getChildAt(index);
      // Children are compared with childView by equality, so a null childView, or one that is not
      // a child of the group, leaves no child visible.
      if (!Intrinsics.areEqual(childView, child)) {
        AppContextHolder.gone(child);
      }
    }
  }
}
