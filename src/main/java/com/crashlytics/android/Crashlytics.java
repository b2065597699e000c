package com.crashlytics.android;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.KitGroup;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Crashlytics kit that groups three sub-kits; it does no work of its own, since doInBackground()
 * returns null.
 */
public class Crashlytics extends Kit<Void> implements KitGroup {
    public final Collection<? extends Kit> kits;

    public Crashlytics() {
        this(new Answers(), new Beta(), new CrashlyticsCore());
    }

    @Override
    public String getVersion() {
        return "2.10.1.34";
    }

    Crashlytics(Answers answers, Beta beta, CrashlyticsCore core) {
        // The kit list is fixed and read-only after construction.
        this.kits = Collections.unmodifiableCollection(Arrays.asList(answers, beta, core));
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    @Override
    public Collection<? extends Kit> getKits() {
        return this.kits;
    }

    @Override
    protected Void doInBackground() {
        return null;
    }
}
