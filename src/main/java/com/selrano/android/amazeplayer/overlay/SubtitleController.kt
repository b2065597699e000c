/*
 * Drives the video player's subtitle panel. Buttons and two seek bars set the player's subtitle
 * font size, vertical position and delay, and size and position are saved in PlayerSettings.
 * Subtitle files come from three places: files beside the playing item, found or downloaded by
 * showSubtitlesFor; files chosen in SubtitlePickerFragment and delivered over the event bus; and a
 * search screen started through AgentActivity. Actions that need storage permission wait in
 * pendingAction until runPendingAction is called. Track-list events from the bus rebuild the
 * panel's stream list.
 */
package com.selrano.android.amazeplayer.overlay

import common.utils.core.app.app
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import com.selrano.android.amazeplayer.R
import com.selrano.android.amazeplayer.ViewIds
import com.selrano.android.amazeplayer.activity.AgentActivity
import com.selrano.android.amazeplayer.cache.LocalFolderSource
import com.selrano.android.amazeplayer.files.SubtitlePickerFragment
import com.selrano.android.amazeplayer.files.SubtitleSearchFragment
import com.selrano.android.amazeplayer.fragment.VideoPlayerFragment
import com.selrano.android.amazeplayer.item.LocalFileItem
import com.selrano.android.amazeplayer.item.MediaItem
import com.selrano.android.amazeplayer.item.PlayableItem
import com.selrano.android.amazeplayer.ui.SafeAreaConstraintLayout
import com.selrano.android.amazeplayer.util.AppConstants
import com.selrano.android.amazeplayer.util.isSubtitleFile
import com.selrano.android.amazeplayer.util.stripNonNumeric
import com.selrano.android.player.PlayerCore
import com.selrano.android.player.PlayerSettings
import com.selrano.android.player.TrackInfo
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import org.apache.commons.io.FileUtils
import org.apache.commons.io.FilenameUtils
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Controls sub track selection, font size, position adjustment,
 * external subtitle file loading, and subtitle search/download.
 */
class SubtitleController(
    view: View,
    playerFragment: VideoPlayerFragment,
) : StreamListPanel(view, playerFragment), SeekBar.OnSeekBarChangeListener {

    /**
     * Each minus or plus tap moves the delay by this many seconds; with maxDelay the value stays
     * within -15.0 to 15.0, so 30 taps from 0 reach either end.
     */
    private val delayStep = 0.5
    private val maxDelay = 15.0
    private val delayTimeView: TextView = view.findViewById(ViewIds.subDelayTime)
    /**
     * Keys are absolute paths of files handed to the player by loadSubtitle since the last
     * showSubtitlesFor; only the keys are read, and every value is 0.
     */
    private val loadedPaths = HashMap<String, Any?>()

    /**
     * Holds the picker or search call that was blocked by missing storage permission.
     */
    private var pendingAction: (() -> Unit)? = null

    init {
        view.findViewById<LinearLayout>(ViewIds.btnAddSubtitle).setOnClickListener {
            openSubtitlePicker()
        }
        view.findViewById<LinearLayout>(ViewIds.btnSearchSubtitle).setOnClickListener {
            searchSubtitle()
        }
        view.findViewById<SafeAreaConstraintLayout>(ViewIds.buttonBack).setOnClickListener {
            closePanel()
        }

        // The font size bar starts at the stored subTextSize, which defaults to 0.
        view.findViewById<AppCompatSeekBar>(ViewIds.fontSizeSeek)
            .setProgress(PlayerSettings.INSTANCE.getInt(PlayerSettings.PrefKey.Companion.subTextSize, 0))
        // Both bars share this controller as listener, and onProgressChanged tells them apart by
        // view id.
        view.findViewById<AppCompatSeekBar>(ViewIds.fontSizeSeek)
            .setOnSeekBarChangeListener(this)
        // The bar is the inverse of the stored position. A stored position of 80 shows as progress 20,
        // and applyPosition undoes this with 100 - progress.
        view.findViewById<AppCompatSeekBar>(ViewIds.subPosSeek)
            .setProgress(100 - PlayerSettings.INSTANCE.getInt(PlayerSettings.PrefKey.Companion.subPos, 0))
        view.findViewById<AppCompatSeekBar>(ViewIds.subPosSeek)
            .setOnSeekBarChangeListener(this)

        // Both delay buttons share adjustDelay, which picks the direction from the clicked view's
        // id.
        view.findViewById<ImageView>(ViewIds.subDelayMinus).setOnClickListener { adjustDelay(it) }
        view.findViewById<ImageView>(ViewIds.subDelayPlus).setOnClickListener { adjustDelay(it) }

        // the subtitle font goes into the player's config folder before a player starts
        prepareFont()
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Progress set from code arrives with fromUser false and is ignored, so it neither reaches
        // the player nor rewrites settings.
        if (!fromUser) return
        when (seekBar.id) {
            R.id.fontSizeSeek -> applyFontSize(seekBar)
            R.id.subPosSeek -> applyPosition(seekBar)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}

    private fun adjustDelay(view: View) {
        // The current delay is parsed back from the label, so the label is the only record of it;
        // if the text does not parse, the tap is ignored.
        val d = delayTimeView.text.toString().stripNonNumeric().toDoubleOrNull() ?: return
        val newVal: Double
        when (view.id) {
            R.id.subDelayMinus -> {
                // A step past the limit is refused rather than clamped: at -15.0 the minus tap
                // does nothing.
                if (d - delayStep < -maxDelay) return
                newVal = d - delayStep
            }

            R.id.subDelayPlus -> {
                if (d + delayStep > maxDelay) return
                newVal = d + delayStep
            }

            else -> return
        }
        // US locale keeps a decimal point in the label, so 1.5 shows as "1.5s" whatever the device
        // locale.
        delayTimeView.text = String.format(Locale.US, "%.1fs", newVal)
        player?.setSubDelay(newVal)
    }

    private fun applyFontSize(seekBar: SeekBar) {
        // Progress is used directly as the font size and saved as an Int, so bar position 24 sends
        // 24.0 and stores 24.
        val value = seekBar.progress.toDouble()
        player?.setSubFontSize(value)
        PlayerSettings.INSTANCE.put(value.toInt(), PlayerSettings.PrefKey.Companion.subTextSize)
    }

    private fun applyPosition(seekBar: SeekBar) {
        // For example, progress 30 sends and saves position 70.
        val value = 100 - seekBar.progress
        player?.setSubPos(value)
        PlayerSettings.INSTANCE.put(value, PlayerSettings.PrefKey.Companion.subPos)
    }

    private fun openSubtitlePicker() {
        val activity = fragment?.activity ?: return
        // Without permission the call is stored and permission is requested; the picker opens only
        // when runPendingAction runs it later.
        if (!LocalFolderSource.sharedHolder.instance.hasStoragePermission()) {
            pendingAction = { openSubtitlePicker() }
            LocalFolderSource.sharedHolder.instance.requestStoragePermission(activity)
            return
        }

        val fragmentManager = fragment?.fragmentManager ?: return
        val picker = SubtitlePickerFragment()
        val current = fragment?.currentItem
        // The picker starts in the playing file's folder only for a LocalFileItem; for any other
        // item it gets null.
        val currentDir: File? = if (current is LocalFileItem) current.file?.parentFile else null
        picker.setCurrentDirectory(currentDir)
        picker.show(fragmentManager, "subPicker")
    }

    private fun loadSubtitle(file: File, playableItem: PlayableItem) {
        val path = file.absolutePath
        var name = FilenameUtils.getExtension(path)

        when (name.lowercase()) {
            // A .sub file is loaded through its matching .idx file
            "sub" -> {
                // The last three characters of the path are swapped, so /a/movie.sub becomes
                // /a/movie.idx. The .sub is dropped if that .idx is missing or already loaded.
                val subtitleFile = File(path.substring(0, path.length - 3) + "idx")
                if (!subtitleFile.exists() || loadedPaths.containsKey(subtitleFile.absolutePath)) return
                loadSubtitle(subtitleFile, playableItem)
                return
            }

            "idx" -> {
                // name now holds the matching .sub path; an .idx without its .sub is never added.
                name = path.substring(0, path.length - 3) + "sub"
                if (!File(name).exists()) return
            }
        }

        // The path is recorded before the player call, so a later .sub with the same base name is
        // skipped.
        loadedPaths[path] = 0
        // Selected only when the item's stored subtitle track is this file's absolute path.
        val select = playableItem.meta?.subtitleTrack == file.absolutePath
        player?.addSubtitle(file, select, false)
    }

    /**
     * Copies the bundled font.ttf into configDir as subfont.ttf when the file is missing or its
     * length differs from the stream's available() count. Returns whether the lengths match
     * afterwards, so a copy failure caught by runCatching shows up as false.
     */
    private fun copyFontAsset(): Boolean {
        val stream = app.assets.open("font.ttf")
        val size = stream.available().toLong()
        val font = File(AppConstants.INSTANCE.configDir, "subfont.ttf")
        if (!font.exists() || size != font.length()) {
            runCatching { FileUtils.copyInputStreamToFile(stream, font) }
        }
        stream.close()
        return size == font.length()
    }

    private fun closePanel() {
        // Back returns to PlaybackOptionsPanel.
        fragment?.showPanel(PlaybackOptionsPanel::class.java)
    }

    private fun searchSubtitle() {
        val activity = fragment?.activity ?: return
        if (!LocalFolderSource.sharedHolder.instance.hasStoragePermission()) {
            pendingAction = { searchSubtitle() }
            LocalFolderSource.sharedHolder.instance.requestStoragePermission(activity)
            return
        }

        val intent = AgentActivity.companion.createIntent(app, SubtitleSearchFragment::class.java)
        // The base name becomes the search text, e.g. "movie.mkv" gives "movie"; without a current
        // item or name, the screen starts with no text.
        fragment?.currentItem?.asInfo()?.name?.let { name ->
            intent.putExtra(Intent.EXTRA_TEXT, FilenameUtils.getBaseName(name))
        }
        fragment?.activity?.startActivity(intent)
    }

    /**
     * Runs the stored action at most once, then clears it; it does nothing when none is stored.
     */
    fun runPendingAction() {
        pendingAction?.invoke()
        pendingAction = null
    }

    fun showSubtitlesFor(item: PlayableItem) {
        // With no current URI this returns before loadedPaths is cleared.
        val currentUri = fragment?.currentUri ?: return
        loadedPaths.clear()
        val fileName = FilenameUtils.getBaseName(item.asInfo().name)
        val parent = (item as? MediaItem)?.parentItem
        // Keeps non-directory subtitle files whose display name contains the item's base name or
        // is contained in it, e.g. base "movie" matches "movie.en.srt". An item without a
        // MediaItem parent yields no siblings.
        val siblings = parent?.subItems?.filter { sibling ->
            !sibling.isDirectory &&
            sibling.displayName.isSubtitleFile &&
            (sibling.displayName.contains(fileName) || fileName.contains(sibling.displayName))
        } ?: emptyList()

        for (subMedia in siblings) {
            val asInfo = (subMedia as? PlayableItem)?.asInfo()
            val localFile = File(AppConstants.INSTANCE.subtitlesDir, subMedia.displayName)
            // A sibling's own file is used when it is a LocalFileItem; otherwise the target is a
            // same-named file in subtitlesDir.
            val subFile = (asInfo as? LocalFileItem)?.file ?: localFile

            // A file already on disk is loaded at once; only missing ones are downloaded.
            if (subFile.exists()) {
                loadSubtitle(subFile, item)
                continue
            }
            // The callback reaches the controller only through weakSelf and loads the result only
            // if the same URI is still current when the download ends.
            val weakSelf = WeakReference(this)
            downloadSubtitle(this, subMedia, localFile) { result: File? ->
                if (result != null && result.exists()) {
                    if (currentUri == weakSelf.get()?.fragment?.currentUri) {
                        weakSelf.get()?.loadSubtitle(result, item)
                    }
                }
            }
        }
    }

    fun resetDelayLabel() {
        // Only the label is reset; the player's delay is not touched, and the next tap steps from
        // 0.
        delayTimeView.text = "0s"
    }

    override fun currentStream(): TrackInfo? {
        return player?.getTrack(TrackInfo.TrackType.sub)
    }

    /**
     * Public entry to copyFontAsset, returning its length check.
     */
    fun prepareFont(): Boolean = copyFontAsset()

    // ---- Event bus ----

    @Subscribe(tags = [Tag("subtitle_file_selected")], thread = EventThread.MAIN_THREAD)
    fun subtitleFileSelected(path: String) {
        // Files from the picker are added with addSubtitle's defaults and are not recorded in
        // loadedPaths; missing paths are ignored.
        val file = File(path)
        if (file.exists()) {
            player?.addSubtitle(file)
        }
    }

    @Subscribe(tags = [Tag("com.selrano.android.player.apTracklistChanged")], thread = EventThread.MAIN_THREAD)
    override fun updateTracks(player: PlayerCore) {
        // Events from any other player are ignored.
        if (player != this.player) return
        // The none entry always comes first, followed by the player's subtitle tracks in their
        // order.
        val tracks = mutableListOf(TrackInfo.Companion!!.createNoneSubTrack())
        tracks.addAll(player.subtitleTracks)
        setStreams(tracks)
    }

    companion object {
        /**
         * If there is no current URI, nothing happens and the callback is never called. If the
         * target folder cannot be created, the callback gets null at once. Otherwise the work runs
         * on BackgroundExecutor and is skipped, without a callback, if the media changed before it
         * started. On completion the callback receives destPath.
         */
        private fun downloadSubtitle(
            controller: SubtitleController,
            item: MediaItem,
            destPath: File,
            callback: ((File?) -> Unit)?,
        ) {
            val expectedUri = controller.fragment?.currentUri ?: return
            val parent = destPath.parentFile
            if (!parent.exists() && !parent.mkdirs()) {
                callback?.invoke(null)
                return
            }
            val weakSelf = WeakReference(controller)
            BackgroundExecutor.getExecutor().execute {
                val currentUri = weakSelf.get()?.fragment?.currentUri
                if (expectedUri != currentUri) return@execute
                // The download continues only while the same media is still playing
                item.download(destPath, { callback?.invoke(destPath) }) { _, _ ->
                    expectedUri == weakSelf.get()?.fragment?.currentUri
                }
            }
        }
    }
}
