package com.selrano.android.amazeplayer.files

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import common.utils.core.app.app
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.selrano.android.amazeplayer.R
import com.selrano.android.amazeplayer.ViewIds
import com.selrano.android.amazeplayer.adapters.IndexPath
import com.selrano.android.amazeplayer.cache.ModelContainer
import com.selrano.android.amazeplayer.fragment.PlaybackContainer
import com.selrano.android.amazeplayer.item.ShareItem
import com.selrano.android.amazeplayer.manager.share.samba.SMBErrors
import com.selrano.android.amazeplayer.model.server.ShareServer
import com.selrano.android.amazeplayer.p.AppInfo
import com.selrano.android.amazeplayer.ui.viewholder.MediaItemViewHolder
import com.selrano.android.exception.ErrorCodeException

/**
 * The Network tab. Its manager is NetworkRoot (from the "network" fragment mode), which lists the
 * saved servers followed by the discovered ones. At the root the header row adds a server, and the
 * info button of an editable server row opens its settings.
 */
class NetworkFragment : FileListFragment() {

    private val isAtRoot: Boolean
        get() = currentFolder.parentItem == null

    private fun addServer() {
        // A null server opens the protocol picker first
        activity?.let { ServerSettingFragment.launch(it, null, false) }
    }

    private fun editServer(server: ShareServer, loginFailed: Boolean) {
        activity?.let { ServerSettingFragment.launch(it, server, loginFailed) }
    }

    // The shared login error of the SMB and FTP listings, or an access-denied code from the
    // native SMB calls
    private fun isLoginError(error: Throwable?): Boolean {
        return error === SMBErrors.INSTANCE.loginError ||
                (error as? ErrorCodeException)?.code == ErrorCodeException.ErrorCode.accessDenied.rawValue
    }

    /**
     * The header is always shown: at the root it is the add-server row.
     */
    override fun hasParentFolder(): Boolean {
        return true
    }

    override fun onHeaderClick(view: View?) {
        if (isAtRoot && !isSelectionMode) {
            addServer()
        } else super.onHeaderClick(view)
    }

    override fun bindHeaderView(view: View) {
        super.bindHeaderView(view)
        if (isAtRoot) {
            view.findViewById<TextView>(ViewIds.headerTitle).setText(R.string.add_share_device)
            view.findViewById<ImageView>(ViewIds.headerIcon).setImageResource(R.drawable.ic_add_file)
        }
    }

    override fun bindItem(indexPath: IndexPath, holder: MediaItemViewHolder) {
        super.bindItem(indexPath, holder)
        val server = items?.getOrNull(indexPath.index) as? ShareServer
        // Server rows show the protocol icon; saved servers are marked and editable servers get
        // the info button. Rows are recycled, so the button is reset for every other row.
        holder.folderInfoButton?.let { button ->
            if (server != null && server.canEdit) {
                button.visibility = View.VISIBLE
                button.setOnClickListener { editServer(server, false) }
            } else {
                button.visibility = View.GONE
                button.setOnClickListener(null)
            }
        }
        holder.favoriteView?.visibility = if (server?.isFavorite == true) View.VISIBLE else View.GONE
        if (server != null) {
            holder.iconView?.setImageDrawable(server.icon)
        }
    }

    override fun showEmptyHint() {
        // An empty root has no header row, so the empty view itself adds a server.
        contentView?.findViewById<View>(ViewIds.viewEmpty)?.setOnClickListener(if (isAtRoot) View.OnClickListener { addServer() } else null)
        // With no network, the no-network hint takes the place of the normal empty message.
        if (!AppInfo.FileSharer.isNetworkAvailable(app)) {
            contentView?.findViewById<TextView>(ViewIds.tvEmptyHint)?.setText(R.string.alert_network_off_cloud)
            contentView?.findViewById<ImageView>(ViewIds.ivEmptyIcon)?.setImageResource(R.drawable.empty_no_network)
        } else if (isAtRoot) {
            contentView?.findViewById<TextView>(ViewIds.tvEmptyHint)?.setText(R.string.add_share_device)
            contentView?.findViewById<ImageView>(ViewIds.ivEmptyIcon)?.setImageResource(R.drawable.ic_add_file)
        } else {
            super.showEmptyHint()
        }
    }

    /**
     * A server whose listing failed to log in opens its settings with the login alert, so new
     * credentials can be entered.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("file_load_complete")])
    override fun onFilesLoadComplete(container: ModelContainer) {
        super.onFilesLoadComplete(container)
        val server = container.item as? ShareServer ?: return
        if (server === currentFolder && isResumed && isLoginError(container.error)) {
            editServer(server, true)
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("network_connection_changed")])
    override fun onNetworkConnected(state: String) {
        if (state == "true" && isResumed) {
            super.onNetworkConnected(state)
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("playback_history_updated")])
    override fun onPlaybackHistoryUpdate(data: PlaybackContainer) {
        super.onPlaybackHistoryUpdate(data)
    }

    /**
     * Posted when the server settings screen closes. Inside the edited server the listing is
     * retried with the new settings, or left for the root when the server was deleted; otherwise
     * the current list is rebound so new names and servers show.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("server_settings_update")])
    fun onServerSettingsUpdate(result: ServerSettingResult) {
        if (!result.saved) return
        val folder = currentFolder
        val inServer = result.server != null && (folder as? ShareItem)?.shareDevice === result.server
        when {
            inServer && result.removed -> updateUI(manager, false)
            inServer -> updateUI(folder, true)
            else -> updateUI(folder, false)
        }
    }

    override fun onResume() {
        super.onResume()
        checkNetworkState()
    }
}
