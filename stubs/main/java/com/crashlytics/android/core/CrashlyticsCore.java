package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for com.crashlytics.android.core.CrashlyticsCore, a kit of the Crashlytics SDK that no
 * public repository serves: only the no-argument kit com.crashlytics.android.Crashlytics builds. It
 * identifies nothing and does no work.
 */
public class CrashlyticsCore extends Kit<Void> {
    @Override
    public String getIdentifier() {
        return null;
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    protected Void doInBackground() {
        return null;
    }
}
