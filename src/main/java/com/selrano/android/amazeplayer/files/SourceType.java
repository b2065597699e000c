/*
 * Lists the kinds of source the app can show, and keeps the user's chosen order of them as a list
 * of names in SettingsStore under the key homePage.order.
 */
package com.selrano.android.amazeplayer.files;

import com.selrano.android.amazeplayer.p.SettingsStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

public enum SourceType {
    local, network,
    gDrive, oneDrive, dropbox;

    SourceType() {
    }

    public static final class Companion {

        /**
         * Stored ["network", "local"] has 2 entries against 5 types, so the result is local,
         * network, gDrive, oneDrive, dropbox; only the count is compared, so a stored list of five
         * names is returned unchanged.
         */
        public final List<String> getOrder() {
            List order = new ArrayList();
            List<String> stored = SettingsStore.INSTANCE.getStringList("homePage.order");

            if (stored != null) {
                for (String name : stored) {
                    order.add(name);
                }
            }

            // fall back to the declaration order when the stored order doesn't cover every type
            if (order.size() != values().length) {
                SourceType[] types = values();
                Collection names = new ArrayList(types.length);

                for (SourceType it : types) {
                    names.add(it.name());
                }

                order = CollectionsKt.toMutableList(names);
            }

            return order;
        }

        public final void setOrder(List<String> value) {
            // Stored as given under the key getOrder reads back.
            SettingsStore.INSTANCE.put("homePage.order", value);
        }

        private Companion() {
        }

    }

    public static final SourceType.Companion companion = new SourceType.Companion();
}
