package com.crashlytics.android.e;

import b.a.a.a.i;

/**
 * Stand-in for com.crashlytics.android.core.CrashlyticsCore, a kit of the Crashlytics SDK
 * (minified) that no public repository serves: only the no-argument kit
 * com.crashlytics.android.a_2 builds. It identifies nothing and does no work.
 */
public class l extends i<Void> {
    @Override
    public String i() {
        return null;
    }

    @Override
    public String k() {
        return null;
    }

    @Override
    protected Void d() {
        return null;
    }
}
