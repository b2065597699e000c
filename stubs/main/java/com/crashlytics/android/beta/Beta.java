package com.crashlytics.android.beta;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for com.crashlytics.android.beta.Beta, a kit of the Crashlytics SDK that no public
 * repository serves: only the no-argument kit com.crashlytics.android.Crashlytics builds. It
 * identifies nothing and does no work.
 */
public class Beta extends Kit<Boolean> {
    @Override
    public String getIdentifier() {
        return null;
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    protected Boolean doInBackground() {
        return null;
    }
}
