/*
 * Base for the app's fragments that keeps one content view for the fragment's whole life:
 * createContentView runs on the first onCreateView, and later view recreations reuse that view
 * after detaching it from its old parent. It counts onStart and onResume calls, looks up the
 * action bar or the AgentActivity toolbar when the hosting activity has one, shows a simple alert
 * dialog, and shows or hides a single reused loading dialog. The static showAlertDialog applies
 * defaults chosen by bits of mask before calling the instance version.
 */
package com.selrano.android.amazeplayer.files;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import common.utils.core.app.AppContextHolder;

import com.selrano.android.amazeplayer.activity.AgentActivity;

import java.util.HashMap;

public abstract class BaseFragment extends Fragment{
    /**
     * Bits of mask select defaults: 1 clears title, 2 clears message, 4 loads negativeText from a
     * string resource, 8 clears positiveText, 16 clears listener; mask 5 therefore drops the title
     * and uses the resource text for the negative button, and a non-null marker throws instead.
     */
    public static void showAlertDialog(BaseFragment baseFragment, String title, String message, String negativeText, String positiveText,
                                       DialogInterface.OnClickListener listener, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showAlertDialog");
        } else {
            if ((mask & 1) != 0) {
                title = ((String) null);
            }

            if ((mask & 2) != 0) {
                message = ((String) null);
            }

            if ((mask & 4) != 0) {
                // The string is read through the application context, so the fragment need not be
                // attached.
                negativeText = AppContextHolder.getApp(baseFragment).getString(17039360);
            }

            if ((mask & 8) != 0) {
                positiveText = ((String) null);
            }

            if ((mask & 16) != 0) {
                listener = ((DialogInterface.OnClickListener) null);
            }

            baseFragment.showAlertDialog(title, message, negativeText, positiveText, listener);
        }

    }

    /**
     * Incremented after super in onResume and onStart and never reset, so the first resume leaves
     * resumeCount at 1 and each later return to the foreground adds one.
     */
    private int resumeCount;
    private int startCount;

    private HashMap viewCache;
    public final View getContentView() {
        return this.contentView;
    }

    /**
     * Runs when no content view is kept yet, so once it returns a view it is not called again; a
     * null return makes the next onCreateView call it again.
     */
    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    // hook for subclasses, called once right after the content view is created
    public void onContentViewCreated(View view) {
    }

    /**
     * Null when the fragment is detached or its activity is not an AppCompatActivity.
     */
    public final ActionBar getActionBar() {
        AppCompatActivity activity = getAppCompatActivity();
        return activity != null ? activity.getSupportActionBar() : null;
    }

    public final Toolbar getToolbar() {
        FragmentActivity activity = getActivity();
        // Only an AgentActivity supplies a toolbar; any other host yields null.
        if (!(activity instanceof AgentActivity)) {
            activity = null;
        }

        AgentActivity agentActivity = (AgentActivity) activity;
        return agentActivity != null ? agentActivity.getToolbar() : null;
    }

    public final int getResumeCount() {
        return resumeCount;
    }

    public final int getStartCount() {
        return startCount;
    }

    /**
     * Made on the first showLoading and reused for every later show and dismiss.
     */
    private DialogFragment loadingDialog;

    public boolean handleBackPressed() {
        return false;
    }
    private View contentView;
    public final AppCompatActivity getAppCompatActivity() {
        FragmentActivity activity = this.getActivity();
        if (!(activity instanceof AppCompatActivity)) {
            activity = null;
        }

        return (AppCompatActivity) activity;
    }

    /**
     * Does nothing while detached; the dialog can be cancelled, the positive button runs listener,
     * and the negative button just closes it.
     */
    public final void showAlertDialog(String title, String message, String negativeText, String positiveText, DialogInterface.OnClickListener listener) {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            (new AlertDialog.Builder(activity)).setTitle((CharSequence) title).setMessage((CharSequence) message).setCancelable(true).setPositiveButton(positiveText, listener).setNegativeButton(negativeText, (DialogInterface.OnClickListener) null).show();
        }

    }

    /**
     * clear cached Views on [onDestroyView]
     */
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the kept view, so subclass view setup in onContentViewCreated happens once and
        // survives view destruction.
        View contentView = this.contentView;
        if (contentView == null) {
            contentView = this.createContentView(inflater, container, savedInstanceState);
            this.onContentViewCreated(contentView);
        }

        this.contentView = contentView;
        View view = this.contentView;
        if (view != null) {
            // A reused view can still sit in the previous container; detaching it first avoids the
            // IllegalStateException that adding a child which already has a parent throws.
            ViewParent parent = view.getParent();
            if (!(parent instanceof ViewGroup)) {
                parent = null;
            }

            ViewGroup viewGroup = (ViewGroup) parent;
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
        } else {
            view = null;
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the cache is cleared; contentView is kept so the next onCreateView can return it.
        this.clearViewCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        ++this.resumeCount;
    }

    @Override
    public void onStart() {
        super.onStart();
        ++this.startCount;
    }

    public final void dismissLoading() {
        DialogFragment dialog = this.loadingDialog;
        if (dialog != null) {
            // Allowing state loss keeps the dismiss from throwing when it runs after the activity
            // saved its state.
            dialog.dismissAllowingStateLoss();
        }

    }

    public final void showLoading() {
        // Skipped while detached; the dialog is shown through the fragment manager under the tag
        // "Loading".
        if (this.getActivity() != null) {
            if (this.loadingDialog == null) {
                this.loadingDialog = new LoadingDialogFragment();
            }

            FragmentManager manager = this.getFragmentManager();
            if (manager != null) {
                DialogFragment dialog = this.loadingDialog;
                if (dialog != null) {
                    dialog.show(manager, "Loading");
                }
            }

        }
    }
}
