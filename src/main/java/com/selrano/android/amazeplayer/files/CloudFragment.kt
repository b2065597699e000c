/*
 * Displays a cloud source's file list, treating the inherited manager as a SignInDevice and
 * switching the screen between a sign-in panel and the browsable list. While signed out, the panel
 * is visible, pull-to-refresh is off and navigation up is blocked. At the root folder, the header
 * becomes a sign-out button. Bus events for file loads, network changes, playback history and sign
 * state arrive on the main thread. A sign-state event for this fragment's own manager re-runs
 * refreshSignState.
 */
package com.selrano.android.amazeplayer.files

import android.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import common.utils.core.app.app
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.selrano.android.amazeplayer.R
import com.selrano.android.amazeplayer.ViewIds
import com.selrano.android.amazeplayer.cache.SignInDevice
import com.selrano.android.amazeplayer.cache.DropboxSource
import com.selrano.android.amazeplayer.cache.ModelContainer
import com.selrano.android.amazeplayer.fragment.PlaybackContainer
import com.selrano.android.amazeplayer.p.AppInfo
import com.selrano.android.amazeplayer.util.setGone

open class CloudFragment : FileListFragment() {

    /**
     * Only the positive button calls signOut, and cancel just dismisses. The message names the
     * account through getIdentifier. Nothing is shown when the fragment has no activity.
     */
    private fun showSignOutDialog() {
        activity?.let { a ->
            AlertDialog.Builder(a)
                .setMessage(app.getString(R.string.alert_sign_out, cloudManager.getIdentifier()))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.sign_out) {_, _ ->
                    cloudManager.signOut(a)
                }.create().show()
        }
    }

    /**
     * Casts on every access, and the plain `as` throws ClassCastException if the manager is not a
     * SignInDevice.
     */
    private val cloudManager: SignInDevice
        get() = manager as SignInDevice

    /**
     * Redraws the current folder first, then hides the sign-in panel and enables refresh when
     * signed in, and does the reverse when signed out. It finishes by updating the UI for the
     * manager itself.
     */
    private fun refreshSignState(view: View) {
        updateUI(currentFolder, false)
        val signedIn = isSwipeRefreshEnabled()
        view.findViewById<ConstraintLayout>(ViewIds.viewSignIn).setGone(signedIn)
        view.findViewById<SwipeRefreshLayout>(ViewIds.srlFiles).isEnabled = signedIn
        updateUI(manager, false)
    }

    /**
     * Fills the sign-in panel with the manager's logo and hint. Button clicks go to this fragment
     * as the click listener.
     */
    private fun bindSignInView(view: View) {
        view.findViewById<ImageView>(ViewIds.ivBrandLogo).setImageResource(cloudManager.logoResId)
        view.findViewById<TextView>(ViewIds.tvSignHint).text = app.getString(R.string.alert_signin_cloud_drive, manager.getIdentifier())
        view.findViewById<TextView>(ViewIds.btnSignIn).setOnClickListener(this)
    }

    /**
     * No parent folder exists while signed out, so nothing above the list can be reached.
     */
    override fun hasParentFolder(): Boolean {
        return cloudManager.isSignedIn
    }

    override fun canNavigateUp(): Boolean {
        return isSwipeRefreshEnabled()
    }

    override fun isSwipeRefreshEnabled(): Boolean {
        return cloudManager.isSignedIn
    }

    /**
     * The folder is reloaded right after signIn is called, in that order, and only when an
     * activity is attached.
     */
    override fun onSignInClicked() {
        activity?.let {
            cloudManager.signIn(it)
            reloadCurrentFolder()
        }
    }

    /**
     * When offline, replaces the empty-list text and icon with network-off versions. The safe
     * calls skip this while contentView is null.
     */
    override fun showEmptyHint() {
        if (!AppInfo.FileSharer.isNetworkAvailable(app)) {
            contentView?.findViewById<TextView>(ViewIds.tvEmptyHint)?.setText(R.string.alert_network_off_cloud)
            contentView?.findViewById<ImageView>(ViewIds.ivEmptyIcon)?.setImageResource(R.drawable.empty_no_network)
        } else {
            super.showEmptyHint()
        }
    }

    /**
     * Binding runs before refreshSignState, so the panel already has its logo and text when its
     * visibility is decided.
     */
    override fun onContentViewCreated(view: View) {
        bindSignInView(view)
        refreshSignState(view)
    }

    override fun onHeaderClick(view: View?) {
        // At the root, outside selection mode, the header acts as the sign-out button. bindHeaderView
        // gives it the matching title and icon.
        if (currentFolder.parentItem == null && !isSelectionMode) {
            showSignOutDialog()
        } else super.onHeaderClick(view)
    }

    override fun bindHeaderView(view: View) {
        super.bindHeaderView(view)
        // The root is the folder with no parentItem. There the title falls back to the sign-out
        // text when customName is null.
        if (currentFolder.parentItem == null) {
            view.findViewById<TextView>(ViewIds.headerTitle).text = cloudManager.customName ?: app.getString(R.string.sign_out)
            view.findViewById<ImageView>(ViewIds.headerIcon).setImageResource(R.drawable.ic_signout)
        }
    }

    /**
     * This override and onPlaybackHistoryUpdate only add the bus subscription; the work is done by
     * the superclass.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("file_load_complete")])
    override fun onFilesLoadComplete(container: ModelContainer) {
        super.onFilesLoadComplete(container)
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("network_connection_changed")])
    override fun onNetworkConnected(state: String) {
        // The state arrives as a string. Only "true" while resumed reaches the superclass, so
        // disconnects and events received while paused are dropped.
        if (state == "true" && isResumed) {
            super.onNetworkConnected(state)
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("playback_history_updated")])
    override fun onPlaybackHistoryUpdate(data: PlaybackContainer) {
        super.onPlaybackHistoryUpdate(data)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, after the superclass, because network events are ignored while the
        // fragment is not resumed.
        checkNetworkState()
    }

    override fun onStart() {
        super.onStart()
        // Finishing a login is only attempted while signed out.
        if (isSwipeRefreshEnabled()) return
        // Managers that are not a DropboxSource return here. For a Dropbox manager, a false result
        // redraws the folder, and a true result does nothing further in this method.
        val finishedSignIn = (manager as? DropboxSource)?.completeLogin() ?: return
        if (!finishedSignIn) {
            updateUI(currentFolder, false)
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("sign_state_changed")])
    fun signStateChanged(container: ModelContainer) {
        // Events for other managers are skipped. contentView is null until the view exists.
        if (container.item == cloudManager) {
            contentView?.let {
                refreshSignState(it)
            }
        }
    }

}
