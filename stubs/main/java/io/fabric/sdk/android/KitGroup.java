package io.fabric.sdk.android;

import java.util.Collection;

/**
 * Stand-in for io.fabric.sdk.android.KitGroup of the Fabric SDK, which no public repository
 * serves: only the shape com.crashlytics.android.Crashlytics needs.
 */
public interface KitGroup {
    Collection<? extends Kit> getKits();
}
