/*
 * Hosts one fragment whose class name travels in an intent extra. Companion.createIntent writes
 * the class name under the fragment-class key. onCreate reads it back through resolveFragment,
 * creates the fragment by reflection, hands it the whole extras bundle as arguments and puts it in
 * the R.id.fragment container; if no fragment can be created, the activity finishes. A back press
 * goes first to that fragment when it is a BaseFragment.
 */
package com.selrano.android.amazeplayer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.selrano.android.amazeplayer.R;
import com.selrano.android.amazeplayer.ViewIds;
import com.selrano.android.amazeplayer.files.BaseFragment;
import com.selrano.android.amazeplayer.util.AppConstants;

import java.util.HashMap;

public class AgentActivity extends BaseActivity {
    /**
     * Static holder for createIntent, so outside callers build the launch intent as
     * AgentActivity.companion.createIntent(context, SomeFragment.class).
     */
    public static final Companion companion = new Companion(null);
    /**
     * Created on first use; it maps a view id to the view found for it by _$_findCachedViewById.
     */
    private HashMap _$_findViewCache;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Only the class name is stored, so the class must later be instantiable by
         * resolveFragment through Class.newInstance, which needs an accessible no-argument
         * constructor.
         */
        public final Intent createIntent(Context context, Class<? extends Fragment> fragment) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(fragment, "fragment");
            Intent intent = new Intent(context, AgentActivity.class);
            intent.putExtra(AppConstants.INSTANCE.getFragmentClassKey(), fragment.getName());
            return intent;
        }
    }

    /**
     * Looks a view up once and keeps it. A null result from findViewById is stored too, but a
     * stored null reads back as a miss, so that id is searched again on every call.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public final Toolbar getToolbar() {
        return (Toolbar) _$_findCachedViewById(ViewIds.toolBar);
    }

    /**
     * Replaces whatever fragment sits in the container. Custom animations apply only when both ids
     * are nonzero. A null fragment leaves the transaction uncommitted. commitAllowingStateLoss
     * lets this run even after state has been saved. Any exception is caught and dropped, so a
     * failed replace leaves the current fragment showing.
     */
    public final void setMainFragment(Fragment fragment, int enterAnim, int exitAnim) {
        try {
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            Intrinsics.checkNotNullExpressionValue(beginTransaction, "supportFragmentManager.beginTransaction()");
            if (enterAnim != 0 && exitAnim != 0) {
                beginTransaction.setCustomAnimations(enterAnim, exitAnim);
            }
            if (fragment != null) {
                beginTransaction.replace(R.id.fragment, fragment);
                beginTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable th) {
        }
    }

    // Instantiates the fragment class named in the intent extras; null if that fails.
    public Fragment resolveFragment() {
        Object obj;
        String stringExtra = getIntent().getStringExtra(AppConstants.INSTANCE.getFragmentClassKey());
        // A missing extra becomes "Unknown", so Class.forName receives a name rather than null.
        if (stringExtra == null) {
            stringExtra = "Unknown";
        }
        try {
            Object newInstance = Class.forName(stringExtra).newInstance();
            // An instance of a class that is not a Fragment is dropped here, so the cast below
            // cannot fail.
            if (!(newInstance instanceof Fragment)) {
                newInstance = null;
            }
            obj = (Fragment) newInstance;
        } catch (Throwable th) {
            // Any exception captured here is discarded, so callers only ever see a Fragment or
            // null.
            obj = null;
        }
        return (Fragment) obj;
    }

    @Override
    public void onBackPressed() {
        // A BaseFragment that handles the back press itself swallows it. Any other
        // fragment, or none, falls through to the default behaviour.
        Fragment findFragmentById = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (findFragmentById != null) {
            // Any fragment that is not a BaseFragment maps to null and never gets a
            // handleBackPressed call.
            BaseFragment baseFragment = (BaseFragment) (!(findFragmentById instanceof BaseFragment) ? null : findFragmentById);
            if (baseFragment != null && baseFragment.handleBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_agent);
        // The toolbar has to become the action bar before getSupportActionBar can return it to
        // have its title hidden.
        setSupportActionBar((Toolbar) _$_findCachedViewById(ViewIds.toolBar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        Fragment resolveFragment = resolveFragment();
        if (resolveFragment != null) {
            Intent intent = getIntent();
            Intrinsics.checkNotNullExpressionValue(intent, "intent");
            // The fragment gets every extra as its arguments, including the class-name entry.
            resolveFragment.setArguments(intent.getExtras());
            // Mask 6 sets bits 2 and 4, so both animation ids become 0 and no custom animation is
            // applied.
            setMainFragment$default(this, resolveFragment, 0, 0, 6, null);
            return;
        }
        // Without a fragment the activity closes at once rather than showing an empty container.
        finish();
    }

    // Default-argument bridge: bits 2 and 4 of the mask select the default (0) animations.
    public static void setMainFragment$default(AgentActivity agentActivity, Fragment fragment, int i, int i2, int i3, Object obj) {
        if (obj == null) {
            if ((i3 & 2) != 0) {
                i = 0;
            }
            if ((i3 & 4) != 0) {
                i2 = 0;
            }
            agentActivity.setMainFragment(fragment, i, i2);
            return;
        }
        // A non-null last argument is rejected; every caller here passes null.
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setMainFragment");
    }
}
