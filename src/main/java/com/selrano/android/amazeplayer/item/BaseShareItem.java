/*
 * Base for share-device items; its final getLocator returns null for every subclass.
 */
package com.selrano.android.amazeplayer.item;

import org.jetbrains.annotations.Nullable;

public abstract class BaseShareItem extends BaseItem implements ShareItem {

    public BaseShareItem() {
    }

    @Nullable
    public final Object getLocator() {
        return null;
    }

}
