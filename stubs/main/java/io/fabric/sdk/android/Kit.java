package io.fabric.sdk.android;

/**
 * Stand-in for io.fabric.sdk.android.Kit of the Fabric SDK, which no public repository serves:
 * only the shape com.crashlytics.android.Crashlytics needs.
 */
public abstract class Kit<Result> {
    public abstract String getIdentifier();

    public abstract String getVersion();

    protected abstract Result doInBackground();
}
