package b.a.a.a;

import java.util.Collection;

/**
 * Stand-in for io.fabric.sdk.android.KitGroup of the Fabric SDK (minified), which no public
 * repository serves: only the shape com.crashlytics.android.a_2 needs. b() is getKits.
 */
public interface j {
    Collection<? extends i> b();
}
