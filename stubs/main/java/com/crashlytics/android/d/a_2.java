package com.crashlytics.android.d;

import b.a.a.a.i;

/**
 * Stand-in for com.crashlytics.android.beta.Beta, a kit of the Crashlytics SDK (minified) that no
 * public repository serves: only the no-argument kit com.crashlytics.android.a_2 builds. It
 * identifies nothing and does no work.
 */
public class a_2 extends i<Boolean> {
    @Override
    public String i() {
        return null;
    }

    @Override
    public String k() {
        return null;
    }

    @Override
    protected Boolean d() {
        return null;
    }
}
