package b.a.a.a;

/**
 * Stand-in for io.fabric.sdk.android.Kit of the Fabric SDK (minified), which no public repository
 * serves: only the shape com.crashlytics.android.a_2 needs. i() is getIdentifier, k() is
 * getVersion, d() is doInBackground.
 */
public abstract class i<Result> {
    public abstract String i();

    public abstract String k();

    protected abstract Result d();
}
