/*
 * Drives a settings list through a grouped RecyclerView adapter that uses this fragment as its
 * data source. Section 0 lists the sources in their stored order, sections 1 and 2 hold one action
 * row each, and section 3 holds the version row. A drag on a source row goes from
 * SettingsTouchCallback.onMove to moveItem, which reorders sourceNames and sets changed. The new
 * order is written back with SourceType.companion.setOrder only when the user leaves through back
 * or the toolbar arrow. Cache and history clearing run only after the user confirms in a dialog.
 */
package com.selrano.android.amazeplayer.activity

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import common.utils.core.app.app
import common.utils.core.app.dpToPx
import common.utils.core.app.hide
import common.utils.core.app.show
import com.selrano.android.amazeplayer.R
import com.selrano.android.amazeplayer.adapters.GroupedAdapter
import com.selrano.android.amazeplayer.adapters.IndexPath
import com.selrano.android.amazeplayer.cache.CacheManager
import com.selrano.android.amazeplayer.database.PlayerDao
import com.selrano.android.amazeplayer.files.BaseFragment
import com.selrano.android.amazeplayer.files.SourceType
import com.selrano.android.amazeplayer.util.AppConstants
import com.selrano.android.amazeplayer.util.ObservableUtil
import com.selrano.android.amazeplayer.util.formatSize
import com.selrano.android.amazeplayer.util.setGone
import shared.io.file.util.FileCallback

/*
 * Settings screen:
 *   a. Drag and move the source items to reorder them
 *   b. Clear History / Cache
 *   c. Show the app version
 */
class SettingsFragment : BaseFragment(), GroupedAdapter.DataSource<ItemViewHolder> {
    /**
     * Set by any drag move, even one that ends in the starting order, and never reset, so leaving
     * the screen after any move rewrites the order.
     */
    private var changed: Boolean = false
    /**
     * Created in createContentView and null before that, so the safe calls on it do nothing until
     * then.
     */
    private var adapter: GroupedAdapter<ItemViewHolder>? = null

    /**
     * Mutable copy of the stored order; rows in section 0 are bound by index into it, and the same
     * list is saved by setOrder.
     */
    private val sourceNames = SourceType.companion.getOrder().toMutableList()

    //Save changes and exit.
    private fun saveAndExit() {
        // Without a move, no result is set, so the caller sees the activity's default canceled
        // result.
        if (changed) {
            SourceType.companion.setOrder(sourceNames)
            activity?.setResult(Activity.RESULT_OK)
        }
        activity?.finish()
    }

    /**
     * The positive button runs callback and cancel only dismisses; nothing is shown if the
     * fragment has no activity.
     */
    private fun showConfirmDialog(message: String, callback: ((dialog: DialogInterface, which: Int) -> Unit)?) {
        activity?.let { activity ->
            AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.yes, callback)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
                    .show()
        }
    }

    /**
     * The observable body evicts the cache and emits once; the subscriber then hides the loading
     * view and rebinds all rows, so section 2 reads the new totalSize.
     */
    private fun showCleanCacheDialog() {
        val message = getString(R.string.alert_clean_network_cache)
        showConfirmDialog(message) { _: DialogInterface, _: Int ->
            showLoading()
            ObservableUtil.INSTANCE.createObservable({ emit: ObservableEmitter<Unit> ->
                CacheManager.instance.evictAll()
                // Keeps the loading view up for at least one second beyond the eviction itself.
                Thread.sleep(1000)
                emit.onNext(Unit)
            }, true)
                    .subscribe(Consumer {
                        dismissLoading()
                        adapter?.notifyDataSetChanged()
                    })
        }
    }

    /**
     * Clears the playback directory and the stored video positions; no loading view is shown and
     * no row is rebound, since this row shows no summary.
     */
    private fun showClearHistoryDialog() {
        val message = getString(R.string.alert_clean_playback_histoty)
        showConfirmDialog(message) { _: DialogInterface, _: Int ->
            ObservableUtil.INSTANCE.createObservable({ _: ObservableEmitter<Unit> ->
                FileCallback.clearDir(AppConstants.INSTANCE.playbackDir)
                PlayerDao.instance.clearVideoPositions()
            }, true).subscribe()
        }
    }

    ////Implement GroupedAdapter.DataSource
    override fun getSectionCount(): Int {
        // Fixed sections: 0 sources, 1 history, 2 cache, 3 version; bindViewHolder switches on the
        // same numbers.
        return 4
    }

    override fun getItemCountInSection(section: Int): Int {
        // Example: with five sources, section 0 has 5 rows and each other section has 1, so 8 rows
        // in all.
        return if (section == 0) sourceNames.size else 1
    }

    override fun getHeaderHeight(section: Int, parent: RecyclerView): Int {
        return if (section == 0) 46.dpToPx() else 30.dpToPx()
    }

    /**
     * Only section 0 gets an inflated header; the other sections return null and use the 30dp
     * height.
     */
    override fun createHeaderView(section: Int, parent: RecyclerView): View? {
        return if (section == 0) {
            LayoutInflater.from(parent.context).inflate(R.layout.layout_set_head, parent, false)
        } else {
            null
        }
    }

    /**
     * The view type i is ignored, so every row is built from item_settings.
     */
    override fun createViewHolder(i: Int, parent: ViewGroup): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_settings, parent, false))
    }

    override fun getItemViewType(indexPath: IndexPath): Int = GroupedAdapter.DataSource.DataSourceDefaults.getDefaultItemViewType(this, indexPath)

    override fun bindViewHolder(holder: ItemViewHolder, indexPath: IndexPath, list: List<Any>?) {
        val count = getItemCountInSection(indexPath.section)
        // With 3 rows, row 0 hides the top long line and row 2 hides the bottom long line; only
        // row 2 shows the short bottom line, and a single-row section shows it on its only row.
        holder.itemView.findViewById<View>(R.id.topLongLine).setGone(indexPath.index == 0)
        holder.itemView.findViewById<View>(R.id.bottomLongLine).setGone(indexPath.index == count - 1)
        holder.itemView.findViewById<View>(R.id.bottomShortLine).setGone(!(indexPath.index == count - 1 || count == 1))
        // Summary, order icon and click listener are reset on every bind because holders are
        // recycled between sections. Each section then sets only what it needs.
        holder.itemView.findViewById<TextView>(R.id.tvSummary).hide()
        holder.itemView.findViewById<ImageView>(R.id.ivIconOrder).hide()
        holder.itemView.setOnClickListener(null)
        // Only sections 0 and 3 assign these two values and fall through to the final assignment;
        // sections 1 and 2 set their views directly and return.
        val tvTitle: TextView
        val text: String
        when (indexPath.section) {
            0 -> {
                holder.itemView.findViewById<ImageView>(R.id.ivIconOrder).show()
                tvTitle = holder.itemView.findViewById(R.id.tvTitle)
                val source = sourceNames[indexPath.index]
                // Any name not matching the four listed types falls back to the local videos
                // label.
                text = when (source) {
                    SourceType.network.name -> app.getString(R.string.network)
                    SourceType.gDrive.name -> app.getString(R.string.google_drive)
                    SourceType.oneDrive.name -> app.getString(R.string.one_drive)
                    SourceType.dropbox.name -> app.getString(R.string.dropbox)
                    else -> app.getString(R.string.local_videos)
                }
            }

            1 -> {
                holder.itemView.findViewById<TextView>(R.id.tvTitle).text = app.getString(R.string.clean_playback_histoty)
                holder.itemView.setOnClickListener { showClearHistoryDialog() }
                return
            }

            2 -> {
                holder.itemView.findViewById<TextView>(R.id.tvSummary).show()
                holder.itemView.findViewById<TextView>(R.id.tvSummary).text = formatSize(CacheManager.instance.totalSize)
                holder.itemView.findViewById<TextView>(R.id.tvTitle).text = app.getString(R.string.clean_network_cache)
                holder.itemView.setOnClickListener { showCleanCacheDialog() }
                return
            }

            3 -> {
                holder.itemView.findViewById<TextView>(R.id.tvSummary).show()
                // Reads the version name from this app's own package info.
                val pInfo = app.packageManager.getPackageInfo(app.packageName, 0)
                val version = pInfo.versionName
                holder.itemView.findViewById<TextView>(R.id.tvTitle).text = app.getString(R.string.app_name)
                // Here the title holds the app name and the summary view becomes the target, so
                // the version text lands in the summary.
                tvTitle = holder.itemView.findViewById(R.id.tvSummary)
                text = "Ver $version"
            }

            else -> return
        }
        tvTitle.text = text
    }

    ////Drag the view to rearrange positions
    fun moveItem(from: Int, to: Int) {
        changed = true
        // The item is moved in place, as the adapter is told, so the adapter and the list that is
        // saved later always agree on order, also when a fast drag reports a target several rows
        // away.
        sourceNames.add(to, sourceNames.removeAt(from))
        adapter?.notifyItemMoved(from, to)
    }

    inner class SettingsTouchCallback : ItemTouchHelper.Callback() {

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // Returning 0 disables drag for any row at or past the source count, that is, the
            // action and version rows.
            if (viewHolder.layoutPosition >= sourceNames.size) { // Not sources
                return 0
            }
            // Drag is allowed in all four directions, and the swipe flags are 0, so swiping is
            // disabled.
            val dragFlags = ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
            return dragFlags
        }

        override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val sourcePosition = source.adapterPosition
            val targetPosition = target.adapterPosition
            // Refusing a drop onto a non-source row keeps the sources inside section 0.
            if (targetPosition >= sourceNames.size) { // Not sources
                return false
            }
            moveItem(sourcePosition, targetPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {

        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            // Restores the alpha lowered to 0.8 when the drag started.
            viewHolder.itemView.alpha = 1.0f
            // Rebinds the source rows so the separator lines changed for the dragged row match
            // each row's new position.
            adapter?.notifyItemRangeChanged(0, sourceNames.size);
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            // When a drag starts, the lifted row shows both long lines, hides the short one and is
            // dimmed; clearView and the rebind undo this.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                // The cast holds because this adapter only creates ItemViewHolder instances.
                viewHolder as ItemViewHolder
                viewHolder.itemView.findViewById<View>(R.id.bottomShortLine).hide()
                viewHolder.itemView.findViewById<View>(R.id.topLongLine).show()
                viewHolder.itemView.findViewById<View>(R.id.bottomLongLine).show()
                viewHolder.itemView.alpha = 0.8f
            }
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_setting, container, false)
        this.adapter = GroupedAdapter()
        // The data source is set before the adapter is attached, so the first layout already
        // queries this fragment.
        this.adapter?.dataSource = this

        view.findViewById<RecyclerView>(R.id.rvSettings).layoutManager = LinearLayoutManager(view.app)
        view.findViewById<RecyclerView>(R.id.rvSettings).adapter = adapter


        /* Using ItemTouchHelper to move the view */
        val itemTouchHelper = ItemTouchHelper(SettingsTouchCallback())
        // Attaching the helper routes touch drags to SettingsTouchCallback.
        itemTouchHelper.attachToRecyclerView(view.findViewById<RecyclerView>(R.id.rvSettings))


        // Set Up ActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowTitleEnabled(false)
        toolbar?.let { toolbar ->
            toolbar.setTitle(R.string.settings)
            // The toolbar arrow takes the same save-and-exit path as the back key.
            toolbar.setNavigationOnClickListener { handleBackPressed() }
        }

        return view
    }

    override fun handleBackPressed(): Boolean {
        // Returning true marks the back press as handled, after the order is saved if needed and
        // the activity is finished.
        saveAndExit()
        return true
    }

}
