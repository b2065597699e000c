package com.crashlytics.android;

import b.a.a.a.i;
import b.a.a.a.j;

import com.crashlytics.android.e.l;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Crashlytics kit that groups three sub-kits; it does no work of its own, since d() returns null.
 */
public class a_2 extends i<Void> implements j {
    public final Collection<? extends i> k;

    public a_2() {
        this(new com.crashlytics.android.c.b_2(), new com.crashlytics.android.d.a_2(), new l());
    }

    @Override
    public String k() {
        return "2.10.1.34";
    }

    a_2(com.crashlytics.android.c.b_2 firstKit, com.crashlytics.android.d.a_2 secondKit, l thirdKit) {
        // The kit list is fixed and read-only after construction.
        this.k = Collections.unmodifiableCollection(Arrays.asList(firstKit, secondKit, thirdKit));
    }

    @Override
    public String i() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    @Override
    public Collection<? extends i> b() {
        return this.k;
    }

    @Override
    protected Void d() {
        return null;
    }
}
