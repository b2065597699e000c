/*
 * Hosts a full-screen video player that takes its playlist from the launching intent or from a
 * shared preferences store, and builds one PlayerCore for the current item once the holder view
 * has been laid out. Loading runs loadCurrentMedia, then playItem, then playUri, then
 * attachPlayerView, then createMoviePlayer. Each step replaces the previous player and resets the
 * panels. Swipe gestures arrive through the SwipeCallback methods and change the system volume,
 * the window brightness or a seek preview, which onTouch commits when the finger lifts. The
 * player, the cast subsystem and the UPnP discovery post events on RxBus tags, which drive track
 * selection, loop handling and device lists. The field seekPosition is shared: it holds the drag
 * preview while seeking, and it holds the resume position that createMoviePlayer turns into the
 * player's "start" option.
 */
package com.selrano.android.amazeplayer.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Point
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.DocumentsContract
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.selrano.android.amazeplayer.R
import com.selrano.android.amazeplayer.ViewIds
import com.selrano.android.amazeplayer.cache.CacheManager
import com.selrano.android.amazeplayer.cast.CastTVManager
import com.selrano.android.amazeplayer.cast.CastTVService
import com.selrano.android.amazeplayer.cast.DeviceAdapter
import com.selrano.android.amazeplayer.database.PlayerDao
import com.selrano.android.amazeplayer.files.BaseFragment
import com.selrano.android.amazeplayer.overlay.AudioDelayPanel
import com.selrano.android.amazeplayer.overlay.FragmentBoundPanel
import com.selrano.android.amazeplayer.overlay.PlaybackOptionsPanel
import com.selrano.android.amazeplayer.overlay.SubtitleController
import com.selrano.android.amazeplayer.overlay.VideoListPanel
import com.selrano.android.amazeplayer.gesture.SwipeGestureDetector
import com.selrano.android.amazeplayer.p.AppInfo
import com.selrano.android.amazeplayer.p.SettingsStore
import com.selrano.android.amazeplayer.item.DocumentMediaItem
import com.selrano.android.amazeplayer.item.LocalFileItem
import com.selrano.android.amazeplayer.item.PlayableItem
import com.selrano.android.amazeplayer.item.UrlItem
import com.selrano.android.amazeplayer.item.VideoMeta
import com.selrano.android.amazeplayer.manager.share.upnp.UPnPDevice
import com.selrano.android.amazeplayer.player.source.OnlineMediaDataSource
import com.selrano.android.amazeplayer.ui.PlayerHoldLayout
import com.selrano.android.amazeplayer.ui.SafeAreaImageView
import com.selrano.android.amazeplayer.ui.SafeAreaRecyclerView
import com.selrano.android.amazeplayer.util.AppConstants
import com.selrano.android.amazeplayer.util.BaseEnumClass
import com.selrano.android.amazeplayer.util.formatSpeed
import com.selrano.android.amazeplayer.util.getAspectRatio
import com.selrano.android.amazeplayer.util.getInverseAspectRatio
import com.selrano.android.amazeplayer.util.getScreenBrightness
import com.selrano.android.amazeplayer.util.isHidden
import com.selrano.android.amazeplayer.util.roundDown
import com.selrano.android.amazeplayer.util.setGone
import com.selrano.android.player.PlaybackState
import com.selrano.android.player.PlayerCore
import com.selrano.android.player.PlayerHost
import com.selrano.android.player.TrackInfo
import com.selrano.android.player.clamp
import com.selrano.android.player.isFileScheme
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.hwangjr.rxbus.RxBus
import common.utils.core.app.app
import common.utils.core.app.dpToPx
import common.utils.core.app.gone
import common.utils.core.app.hide
import common.utils.core.app.show
import lib.common.kit.store.SharedPrefsStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.coroutines.experimental.asReference
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.Random
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.round

/**
 * Fragment that owns the player, the drawer panels and the gesture, volume and cast state; the
 * panels and the control bar receive this fragment and call back into it.
 */
@SuppressLint("RtlHardcoded")
open class VideoPlayerFragment : BaseFragment(), SwipeGestureDetector.SwipeCallback, View.OnTouchListener,
    PlayerHost, View.OnClickListener, PlayerHoldLayout.OnSizeChangedListener, PlaybackCallbacks {

    /**
     * Each value equals the constant's ordinal, so loadPreference and cycleLoopMode can index
     * LoopMode.values() directly with the stored int.
     */
    enum class LoopMode(val value:Int) {circle(0), single(1), shuffle(2)}

    /**
     * Picks the size that updateVideoSize fits into the window: fit uses the decoded video size,
     * the aspect modes substitute a fixed ratio, and fill takes the whole window.
     */
    enum class FitMode {fit, fill, aspect43, aspect54, aspect169}

    /**
     * Int-backed flip setting; applyFlipMode tests it with contains for horizontal and for
     * vertical separately, and each test drives one axis of the view's scale.
     */
    class FlipMode(v:Int) : BaseEnumClass(v) {
        companion object {
            val none = FlipMode( 0 )
            val horizontal = FlipMode( 1 )
            val vertical = FlipMode( 2 )
        }

        /**
         * Returns a new FlipMode wrapping the given int, without checking it against the three
         * named values.
         */
        override fun fromValue(value: Int): Any {
            return FlipMode(value)
        }
    }

    companion object {
        /**
         * Posts the item on the "playback_history_updated" tag; saveVideoPlayingState calls it
         * directly when no cover was saved, and saveCover calls it from its save callback
         * otherwise.
         */
        private fun notifyHistoryUpdated(item: PlayableItem) {
            RxBus.get().post("playback_history_updated", PlaybackContainer(item))
        }
    }

    /**
     * Function object passed to PlayerDao.updateVideo that copies the meta's width and height into
     * the "v_width" and "v_height" columns of the row being updated.
     */
    class VideoSizeValuesFiller constructor(private val meta: VideoMeta) : (ContentValues) -> Unit {
        override fun invoke(values: ContentValues) {
            values.put("v_width", meta.width)
            values.put("v_height", meta.height)
        }
    }

    /**
     * Assigning a mode resizes the video at once; while no player exists updateVideoSize returns
     * without doing anything.
     */
    var fitMode: FitMode = FitMode.fit
        set(newValue) {
            field = newValue
            updateVideoSize()
        }

    /**
     * Assigning a mode mirrors the player view immediately; updateVideoSize applies it again after
     * every resize.
     */
    var flipMode: FlipMode = FlipMode.none
        set(value) {
            field = value
            applyFlipMode( value )
        }

    // video player state
    var player: PlayerCore? = null

    /**
     * Read once at construction from the application context; it is used both for reading the
     * music stream volume and for setting it.
     */
    private val audioManager: AudioManager = app.getSystemService( Context.AUDIO_SERVICE ) as AudioManager

    /**
     * Counts music-volume changes made by setSystemVolume that have not yet come back as
     * broadcasts, so that volumeReceiver can skip them; each matching broadcast consumes one.
     */
    private var volumeChangeCount: Int = 0

    private var controlBar: PlayerControls? = null

    // activity captured in onCreate()
    private var hostActivity: Activity? = null

    // media playable items
    var playlist: List<PlayableItem> = listOf()
        private set
    /**
     * May fall outside the playlist bounds; currentItem uses getOrNull, so an out-of-range index
     * yields null instead of throwing.
     */
    var currentIndex: Int = 0
        private set
    var currentUri: Uri? = null       // current video URI playing
        private set

    var loopMode: LoopMode = LoopMode.circle
        private set

    // gesture operation
    private var gestureDetector: SwipeGestureDetector? = null
    private var adjustHolderView: ViewGroup? = null

    /**
     * In seconds. During a drag it holds the previewed position. Between resetSeekPosition and
     * createMoviePlayer it holds the resume position that is passed to the player as "start".
     */
    private var seekPosition: Double? = null
    /**
     * Drag origin in seconds; updateSeekLabel subtracts it from seekPosition to show the signed
     * jump for non-file sources.
     */
    private var seekStartPosition: Double? = null

    /**
     * Time of the last speed-panel refresh, in seconds of elapsedRealtime; it lets
     * updateDownloadSpeed refresh at most twice a second.
     */
    private var lastSpeedUpdateTime: Double = 0.0

    // drawer panels
    private var drawerLayout: DrawerLayout? = null
    private var playListView: VideoListPanel? = null
    private var settingView: PlaybackOptionsPanel? = null
    private var audioTrackView: AudioDelayPanel? = null
    private var subtitleTrackView: SubtitleController? = null

    // cast-to-TV manager
    private var castManager: CastTVManager? = null

    // for resuming from background
    private var snapshot: Bitmap? = null

    // for downloading speed monitor
    private var dataSource: OnlineMediaDataSource? = null

    // SwipeGestureDetector.SwipeCallback
    override fun onVolumeChange(f1: Float) {
        // The gesture value is a change in percentage points of the heard volume, added to
        // currentVolumePercent.
        val n = contentView ?: return

        if (isControlsLocked()) return

        if (player == null) return

        // Example: with 40 % heard and f1 = 5.7, the sum 45.7 is clamped to 0..100 and truncated
        // to 45; a sum of 103 becomes 100.
        val v = (currentVolumePercent + f1).toDouble().clamp(0.0, 100.0).toInt()
        setSystemVolume( v )

        // show the volume value in the brightness panel
        val pb = n.findViewById<ProgressBar>(ViewIds.pbBrightness)
        pb.progress = v
        // The brightness panel is reused for volume, so its end icons are swapped to the volume
        // icons on every call, and onBrightnessChange swaps them back.
        n.findViewById<ImageView>(ViewIds.ivBrightLow).setImageResource(R.drawable.ic_volume_off)
        n.findViewById<ImageView>(ViewIds.ivBrightHigh).setImageResource(R.drawable.ic_volume_on)

        // A start delay of 0 shows the panel at once; onTouch fades it out again with the default
        // 500 ms delay when the finger lifts.
        showBrightnessUI(true, 0)
    }

    // SwipeGestureDetector.SwipeCallback
    override fun onBrightnessChange(f1: Float) {
        val n = contentView ?: return

        if (isControlsLocked()) return

        if (player == null) return

        val a = activity
        // The gesture value is scaled by 0.01, so it is read as percentage points of brightness.
        // Example: 0.5 with f1 = 12 gives 0.62. Without an activity the start value is 0.5.
        var curBright: Float = (if (a != null) a.getScreenBrightness() else 0.5f) + f1 * 0.01f
        if (curBright < 0) curBright = 0f
        if (curBright > 1) curBright = 1f

        n.findViewById<ImageView>(ViewIds.ivBrightLow).setImageResource(R.drawable.ic_brightness_off)
        n.findViewById<ImageView>(ViewIds.ivBrightHigh).setImageResource(R.drawable.ic_brightness_on)

        val pb = n.findViewById<ProgressBar>(ViewIds.pbBrightness)
        // The maximum is set to 100 so that progress is a percentage of brightness, e.g. 0.62
        // gives 62.
        pb.max = 100
        n.findViewById<ProgressBar>(ViewIds.pbBrightness).progress = (100 * curBright).toInt()

        setWindowBrightness( curBright )
        showBrightnessUI( true, 0 )
    }

    // SwipeGestureDetector.SwipeCallback
    override fun onSeek(d1: Double) {
        if (isControlsLocked()) return

        // A null seekPosition means onSeekStart refused the gesture (no positive duration), so
        // later horizontal moves are ignored; otherwise the delta is added to the running preview.
        if (seekPosition != null) {
            previewSeek(seekPosition!! + d1)
        }
    }

    // SwipeGestureDetector.SwipeCallback
    override fun onSeekStart() {
        if (isControlsLocked()) return

        // A missing player counts as duration -1, so seeking is only possible when a positive
        // duration is known.
        if ((if (player != null) player!!.duration else -1.0) > 0) {
            beginSeek()
        } else {
            // Clearing the position also keeps onTouch from committing a seek when this gesture
            // ends.
            seekPosition = null
        }
    }

    // SwipeGestureDetector.SwipeCallback
    override fun onSingleTap() {
        controlBar?.toggleControls()
    }

    // SwipeGestureDetector.SwipeCallback
    override fun onDoubleTap() {
        controlBar?.togglePlayback()
    }

    // PlayerHoldLayout.OnSizeChangedListener
    override fun onSizeChanged(point: Point, old: Point) {
        // Uses the new holder size directly, because the player view's parent may not report the
        // new width and height yet.
        updateVideoSize( windowSize=point )
    }

    override fun showAlert(title: String, detail: String?) {
        // Shows a dialog with a single OK button and no second button or action.
        showAlertDialog(title, detail, getString(android.R.string.ok), null, null)
    }

    override fun updatePlayButton(playing: Boolean) {
        controlBar?.updatePlayIcon()
    }

    override fun onProgressChanged(network: Boolean, animated: Boolean) {
        val isPlaying = (player?.isPlaying ?: false)
        controlBar?.updateProgress(isPlaying)
    }

    override fun _getActivity(): Activity {
            // Valid only after onCreate has stored the activity; an earlier call throws.
            return hostActivity!!
        }

    override fun isHideAllowed(): Boolean {
        // Fades the lock button out over 250 ms, and returns true in every case, so the controls
        // are always allowed to hide.
        view?.findViewById<SafeAreaImageView>(ViewIds.btnPlayLock)?.animate()?.
            alpha(0f)?.
            setDuration(250L)?.
            start()

        return true
    }

    override fun isShowAllowed(): Boolean {
        // Makes the lock button visible before fading it back in, because a faded button may have
        // been hidden.
        view?.findViewById<SafeAreaImageView>(ViewIds.btnPlayLock)?.let {
            it.show()
        }

        view?.findViewById<SafeAreaImageView>(ViewIds.btnPlayLock)?.animate()?.
        alpha(1f)?.
        setDuration(250L)?.
        start()

        return true
    }

    override fun isPlayLocked(): Boolean {
        // Playback is toggled on the cast manager, if one is set. The result is true only after
        // castDeviceSelected has set a manager.
        castManager?.togglePlayback()
        return castManager != null
    }

    override fun handleBackPressed(): Boolean {
        // Returns true after closing the right drawer. Returns false when no drawer is open, and
        // the toolbar navigation handler then finishes the activity.
        val drawerLayout = contentView?.findViewById<DrawerLayout>(ViewIds.playDrawerLayout)

        // check to close the drawer
        return if ((drawerLayout?.isDrawerOpen(Gravity.RIGHT) == true)) {
            closeDrawers()
            return true
        } else {
            false
        }
    }

    override fun isControlsLocked(): Boolean {
        // The lock state is the selected flag of the lock button, which onClick toggles; without a
        // content view this throws instead of returning a value.
        val n = contentView ?: throw NullPointerException()
        return n.findViewById<SafeAreaImageView>(ViewIds.btnPlayLock).isSelected
    }

    override fun beginSeek() {
        val mp = player ?: return

        // drag start
        seekPosition = mp.timePos
        // Both the preview position and the origin start at the current time, so the first label
        // reads as a jump of zero.
        seekStartPosition = seekPosition

        updateSeekLabel()
        showSeekUI(true, 0 ) // instant

        // The check is true when the player is null as well as when it is audio-only; in both
        // cases the speed panel is hidden without animation.
        if (player?.isAudioOnly != false) showSpeedUI( false, false )
    }

    override fun commitSeek(d1: Double) {
        // drag stop
        showSeekUI( false )

        // Playback is paused before the seek. The data-source flag set below stays true until
        // movieSeekComplete clears it on the player's restart event.
        player?.pausePlayback()
        player?.seek(d1)

        // Clearing both fields ends the drag, so onSeek ignores moves until beginSeek runs again.
        seekPosition = null
        seekStartPosition = null

        dataSource?.seekStart = true
    }

    override fun previewSeek(d1: Double) {
        val mp = player ?: return

        // Example: with a 600 s duration, a preview at -20 s becomes 0 and one at 650 s becomes
        // 600.
        seekPosition = d1.clamp(0.0, mp.duration )
        updateSeekLabel()
    }

    override fun onPlaybackStarted() {
        updateVideoSize()

        val ref = asReference()
        // attachPlayerView leaves the view at alpha 0 when no stored size existed; it is revealed
        // on the main thread once the first frame has started and the size is known.
        if (player?.view?.alpha == 0f)
            GlobalScope.launch {
                withContext(Dispatchers.Main) {
                    ref().player?.view?.alpha = 1f
                }
            }

        // save the video info to database, if not exist yet
        player?.let { v ->
            currentItem?.let { m ->
                val ts = v.duration
                // Nothing is stored while the duration or either video dimension is still unknown
                // (0); a later start event can store it.
                if (ts <= 0) return@let

                val size = v.videoSize
                if (size.x == 0 || size.y == 0) return@let

                if (m.meta == null) {   // new video, save to DB
                    // A new row starts with progress 0 and the cache key as its id, and it is
                    // attached to the item so that saveVideoPlayingState can update it later.
                    val vi = VideoMeta(m.asInfo().cacheKey, size.x, size.y, 0.0, ts)
                    PlayerDao.instance.insertVideo(vi)
                    m.meta = vi

                } else {                // update existing video info
                    m.meta?.let { vi ->
                        if (vi.size == size) return@let
                        m.meta?.size = size
                        PlayerDao.instance.updateVideo(vi.videoId, VideoSizeValuesFiller(vi))
                    }
                }
            }
        }
    }

    override fun onCacheStateChanged() {
        // When no data source exists, the player's own cache speed is shown.
        val speed =
            dataSource?.downloadSpeed
                ?: player?.cacheSpeed?.toLong()
        // No update happens when neither the data source nor the player reports a speed;
        // updateDownloadSpeed then limits the refresh rate.
        speed?.let {
            updateDownloadSpeed(it)
        }
    }

    val currentItem: PlayableItem?
    get() = playlist.getOrNull( currentIndex )

    private val currentVolumePercent: Int get() {
        player?.let {
            val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            val current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

            // The system-volume ratio is scaled by the player's own volume level (0..100): the
            // percentage heard. The result is rounded and clamped to 0..100, and is 0 while no
            // player exists.
            val percent = it.volume * current.toDouble() / max.toDouble()

            // Example: player volume 100 and stream step 7 of 15 give 46.67, which rounds to 47.
            return round(percent).clamp(0.0, 100.0).toInt()
        }
        return 0
    }

    /**
     * Keeps the player's volume level in step with music-volume changes made outside this
     * fragment.
     */
    private val volumeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val streamType = intent.getIntExtra(
                "android.media.EXTRA_VOLUME_STREAM_TYPE",
                -1
            )
            // Broadcasts for other streams, or for other actions, are ignored.
            if (intent.action != "android.media.VOLUME_CHANGED_ACTION" || streamType != AudioManager.STREAM_MUSIC) return

            if (volumeChangeCount <= 0) {
                // update system volume
                player?.setVolumeLevel( 100.0 )
            } else {
                // The change was made by setSystemVolume, whose player level already matches; the
                // count is consumed instead, and it never goes below 0.
                volumeChangeCount = Math.max(0, volumeChangeCount - 1) // reduce count
            }
        }
    }

    private fun resetSeekPosition() {
        // When the item has no meta yet, seekPosition keeps whatever value it had before.
        currentItem?.meta?.let { vi ->
            seekPosition = if (vi.progress > 0 && vi.progress != vi.duration) vi.progress else null
        }
    }

    /**
     * Runs after asynchronous intent resolution. It finishes the activity on an empty playlist,
     * and it loads here only if the holder has already been laid out, because otherwise the
     * doOnLayout callback loads.
     */
    private fun checkPlayerReady() {
        showSpeedUI( false, true )

        if (playlist.isEmpty()) {
            activity?.finish()  // exit player
            return
        }

        val v = view ?: return
        val playerHoldView = v.findViewById<PlayerHoldLayout>(ViewIds.playerHoldView)
        if (playerHoldView?.isLaidOut == true && player == null) loadCurrentMedia()
    }

    private fun loadIntentSource() {
        val intent = activity?.intent
        if (intent?.action == Intent.ACTION_VIEW) {   // view a file or url sent by another app
            val ref = asReference()
            // The items are resolved off the main thread in GlobalScope; the playlist is assigned
            // and checked on the main thread. The fragment is reached through asReference and not
            // captured directly.
            GlobalScope.launch {
                val items = ref().resolveIntentData(intent) ?: listOf()
                withContext(Dispatchers.Main) {
                    ref().playlist = items
                    ref().checkPlayerReady()
                }
            }
        } else {
            // Sets the start index before the playlist exists. When contentView is still null,
            // loadCurrentMedia returns early, so the call only records the index.
            playIndex(intent?.getIntExtra(AppConstants.INSTANCE.playIndexKey, 0) ?: 0)
            playlist =
                SharedPrefsStore.instance.take<List<PlayableItem>>( AppConstants.INSTANCE.playVideoListKey) ?: listOf()

            if (playlist.isEmpty()) activity?.finish()  // exit player
        }
    }

    /**
     * Returns a one-item list: a UrlItem for http or https, a DocumentMediaItem for document URIs,
     * or a LocalFileItem for a resolvable path. It returns null when there is no data, the URL
     * item reports size <= 0, or no path resolves.
     */
    private fun resolveIntentData(intent: Intent?): List<PlayableItem>? {
        intent?.data?.let { uri ->
            uri.scheme?.lowercase(Locale.getDefault())?.let {
                // *** http(s) network item
                if (it == "http" || it == "https") {
                    val item = UrlItem(uri.toString())
                    if (item.size <= 0) return null
                    return listOf(item)
                }
            }

            // *** local item
            val fileItem: PlayableItem =
                if (DocumentsContract.isDocumentUri(app, uri)) {
                    DocumentMediaItem(uri)
                } else {
                    val path = AppInfo.FileSharer.getPath(uri) ?: return null
                    LocalFileItem( File(path), null, null, null, null )
                }

            return listOf(fileItem)
        }
        return null
    }

    // shows what will happen for previewing seeking
    private fun updateSeekLabel() {
        // Returns without changes unless a drag is active (both positions set), a player exists
        // and the view is alive.
        val startPosition = seekStartPosition ?: return
        val position = seekPosition ?: return
        val mp = player ?: return
        val n = contentView ?: return

        n.findViewById<TextView>(ViewIds.tvSeekLabel)?.
            text = String.format("%s / %s", TimeFormatter.formatTime(position), TimeFormatter.formatTime(mp.duration))

        if (mp.uri.isFileScheme()) { // show thumbnail for local file
            n.findViewById<TextView>(ViewIds.tvSeekDelta)?.text = null

            n.findViewById<ImageView>(ViewIds.ivSeekLabel).show()
            // The ImageView is passed through a WeakReference, so a slow thumbnail load does not
            // keep the view alive.
            ThumbnailLoader.instance.loadThumbnail( mp.uri, position,
                                                    WeakReference( n.findViewById<ImageView>(ViewIds.ivSeekLabel) ) )

        } else {    // remote file such as http stream; show the seek distance instead
            // Example: a drag from 120 s to 90 s gives want = -30, and the label shows "-"
            // followed by the formatted 30 s.
            val want = position - startPosition
            val pm = if (want < 0) "-" else "+"

            val s1 = TimeFormatter.formatTime(Math.abs(want))

            n.findViewById<TextView>(ViewIds.tvSeekDelta)?.text = "$pm $s1"

            n.findViewById<ImageView>(ViewIds.ivSeekLabel)?.setImageBitmap( null )
            n.findViewById<ImageView>(ViewIds.ivSeekLabel).hide()
        }
    }

    /**
     * Writes the buffering percentage and the formatted speed into the labels of the adjust
     * holder; it does nothing before the holder is bound.
     */
    private fun updateDownloadProgress(buffering: Int, downloadSpeed: Long) {
        adjustHolderView?.let{ it.findViewById<TextView>(ViewIds.tvDownloadProgress)?.
            text = buffering.toString() + " %"
        }

        // show download speed
        adjustHolderView?.let{ it.findViewById<TextView>(ViewIds.tvDownloadSpeed)?.
            text = formatSpeed(downloadSpeed)
        }
    }

    private fun updateDownloadSpeed(downloadSpeed: Long) {
        val v = player ?: return
        val n = contentView ?: return

        // limit to update every 0.5 second
        val now = SystemClock.elapsedRealtime().toDouble() / 1000
        // Example: after a refresh at 10.2 s, a call at 10.5 s (0.3 s later) is skipped, and one
        // at 10.8 s goes through.
        if (now - lastSpeedUpdateTime < 0.5) return
        lastSpeedUpdateTime = now

        val buffering = v.cacheBufferingState
        // show the progress while the seek and brightness panels are hidden and loading isn't done
        val progVisible = n.findViewById<ConstraintLayout>(ViewIds.viewSeekLabel).isHidden &&
                n.findViewById<ConstraintLayout>(ViewIds.viewBrightness).isHidden &&
                (buffering < 100 || !v.isVideoReady)

        // The call ends here when the progress panel is not wanted and the speed panel is already
        // hidden, so there is nothing to refresh or fade.
        if (!progVisible && n.findViewById<ConstraintLayout>(ViewIds.viewSpeed).isHidden) return

        // [tvDownloadSpeed] reset to 0 if not in progress mode
        if (!progVisible) dataSource?.downloadSpeed = 0

        // With progVisible false, this fades the speed panel out; with true, it shows the panel at
        // once and hides its sibling panels.
        showSpeedUI( progVisible, startDelay = 0 )
        updateDownloadProgress( buffering, downloadSpeed)
    }

    private fun loadPreference() {
        // The stored int was written by cycleLoopMode and equals LoopMode.value, which matches the
        // ordinal.
        val intVal = (SettingsStore.getInt(
            "moviePlayer.loopMode",
            LoopMode.circle.value) as Number).toInt()
        loopMode = LoopMode.values()[intVal]
    }

    private fun playRandom() {
        val max = playlist.size
        // Picks uniformly from 0 until size, so the current index can be chosen again.
        val index = Random().nextInt(max)
        playIndex(index)
    }

    private fun registerVolumeReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION")
        // Registered on the application context, and unregistered from the same context in
        // onDestroy.
        app.registerReceiver(volumeReceiver, intentFilter)
    }

    /**
     * Sets the player view's layout params from the window and video sizes. windowSize comes from
     * onSizeChanged, viewSize from a stored size before decoding; each falls back to the parent's
     * size or to the player's videoSize.
     */
    private fun updateVideoSize(
        windowSize: Point? = null,
        viewSize: Point? = null
    ) {
        val mp = player ?: return

        val vs = viewSize ?: mp.videoSize
        // A zero dimension means the video size is not known yet, so nothing is changed.
        if (vs.x == 0 || vs.y == 0) return

        val parent = mp.view.parent as? View ?: return
        val ws = windowSize ?: Point(parent.width, parent.height)

        val videoSize = when (fitMode) {
            FitMode.aspect43 -> Point(4, 3)
            FitMode.aspect54 -> Point(5, 4)
            FitMode.aspect169 -> Point(16, 9)
            else -> vs
        }
        val ww = ws.x               // screen-width
        var wh = ws.y               // screen-height
        // vr and hr are the video-to-window ratios. Example: in a 1920x1080 window, a 1920x800
        // video gives vr 1.0 and hr 0.74, so the width is used. A 1440x1080 video gives vr 0.75
        // and hr 1.0, so the height is used.
        val vr = videoSize.x.toFloat() / ww
        val hr = videoSize.y.toFloat() / wh
        val lp = mp.view.layoutParams

        // fill mode stretches the video to the whole window
        if (fitMode == FitMode.fill) {
            lp.width = ww
        } else if (vr > hr) {
            lp.width = ww
            wh = (ww.toFloat() * videoSize.getAspectRatio()).toInt()
        } else {
            lp.width = (wh.toFloat() * videoSize.getInverseAspectRatio()).toInt()
        }
        lp.height = wh

        // The new params are applied in a posted runnable, outside the current layout pass.
        mp.view.post {
            mp.view.layoutParams = lp
        }

        // re-apply the flip mode after resizing
        applyFlipMode( flipMode )
    }

    private fun showPlayerGuide(v: View) {
        // Inflates the guide stub; a tap on the guide reaches onClick, which dismisses it and
        // stores the dismissal.
        v.findViewById<ViewStub>(ViewIds.vsPlayerGuide).inflate()
        v.findViewById<View>(ViewIds.viewPlayerGuide).setOnClickListener(this)
    }

    open fun playItem(item: PlayableItem): Boolean {
        // An item that provides a data source plays the data source's player URL, after its cache
        // directory for the item's key is cleared. Other items play their own uri. The result is
        // false when neither exists.
        item.createDataSource()?.let {
            dataSource = it

            val url = dataSource?.playerUrl ?: return false
            CacheManager.instance.removeHashDir(item.asInfo().cacheKey, 0)
            playUri( url )
            return true
        }

        item.uri?.let {
            playUri(it)
            return true
        }

        return false
    }

    private fun applyTrackSelection(item: PlayableItem) {
        val mp = player ?: return

        // get stored track indexes, set 1 as default value (sub, audio)
        val subid: Int? = (item.meta?.subtitleTrack ?: "1").toIntOrNull()
        if (subid != null && subid <= mp.subtitleTracks.size) player?.setTrackId(subid, TrackInfo.TrackType.sub)

        val audioid: Int? = (item.meta?.audioTrack ?: "1").toIntOrNull()
        if (audioid != null && audioid <= mp.audioTracks.size) player?.setTrackId(audioid, TrackInfo.TrackType.audio)

        subtitleTrackView?.showSubtitlesFor(item)
    }

    private fun applyFlipMode(mode: FlipMode) {
        val mp = player ?: return

        // A scale of -1 mirrors the view along that axis; a mode without the flag restores 1.
        mp.view.scaleX = if (mode.contains( FlipMode.horizontal )) -1f else 1f
        mp.view.scaleY = if (mode.contains( FlipMode.vertical )) -1f else 1f
    }

    private fun releasePanels() {
        // Resets the delay labels, the share state and the control bar. It then empties the player
        // holder, so the old player view is detached before a new one is added; it requires a live
        // view.
        audioTrackView?.resetDelayText()
        subtitleTrackView?.resetDelayLabel()
        settingView?.updateShareState()
        controlBar?.resetUi()

        view!!.findViewById<PlayerHoldLayout>(ViewIds.playerHoldView).removeAllViews()
    }

    private fun attachPlayerView() {
        createMoviePlayer()?.let { mp ->
            player = mp
            // The new player is paused at once, and its view starts at 10x10 until updateVideoSize
            // computes the real size.
            player?.pausePlayback()
            mp.view.layoutParams =
                LinearLayout.LayoutParams(10, 10) // initial size

            // insert movie layer into holder position
            view!!.findViewById<PlayerHoldLayout>(ViewIds.playerHoldView).addView( mp.view )

            // Speed and rotation chosen in the settings panel carry over to each new player.
            settingView?.let { sp ->
                player?.changeSpeed( sp.playbackSpeed )
                player?.setRotation( sp.selectedRotation )
            }

            val vi: VideoMeta? = currentItem?.meta
            // A stored size lets the view be sized before decoding; without one the view stays
            // invisible until onPlaybackStarted reveals it.
            if (vi != null && vi.width > 0 && vi.height > 0) {
                updateVideoSize( viewSize = Point(vi.width, vi.height))
            } else mp.view.alpha = 0f    // hide until file-loaded
        }
    }

    private fun showCastPanel() {
        val n = contentView ?: return

        // The stub is inflated only on the first call: inflating replaces it in the hierarchy, so
        // later lookups of its id find nothing.
        if (n.findViewById<View>(R.id.vsCastDevices)?.parent != null) {
            n.findViewById<ViewStub>(ViewIds.vsCastDevices).inflate()
            n.findViewById<TextView>(ViewIds.btnHideCastPanel).setOnClickListener(this)

            val recyclerView = n.findViewById<SafeAreaRecyclerView>(ViewIds.rvCastDevices)
            recyclerView.layoutManager = LinearLayoutManager(n.context)

            // shift the panel down by 12dp
            val castDevicesView = n.findViewById<CardView>(ViewIds.viewCastDevices)
            castDevicesView.translationY = 12.dpToPx().toFloat()
        }

        val castDevicesView = n.findViewById<CardView>(ViewIds.viewCastDevices)
        castDevicesView.show()

        // Each opening installs a fresh, empty adapter, which castDevicesUpdate then fills as
        // devices are reported.
        n.findViewById<SafeAreaRecyclerView>(ViewIds.rvCastDevices).adapter = DeviceAdapter()
        CastTVManager.Companion!!.instance.startDeviceListener()      // register UPnP listener
    }

    private fun hideCastPanel() {
        // The listener is stopped before the view check, so discovery also stops when the content
        // view is gone.
        CastTVManager.Companion!!.instance.stopDeviceListener()       // unregister UPnP listener

        val n = contentView ?: return

        val castDevicesView = n.findViewById<CardView>(ViewIds.viewCastDevices)
        castDevicesView.gone()
    }

    private fun saveVideoPlayingState(playIndex: Int? = null) {
        val mp = player ?: return
        val index = playIndex ?: currentIndex
        // Nothing is saved for an index outside the playlist, for a video that is not ready, or
        // (below) for an item with an empty cache key.
        if (!mp.isVideoReady || index < 0 || playlist.size <= index) return

        val item = playlist[index]
        if (item.asInfo().cacheKey.isEmpty()) return

        // save a snapshot image as cover
        val saved = saveCover( item )

        // save progress to db
        val duration = roundDown(mp.duration, 3)
        val pos =
            if (mp.state == PlaybackState.stopped) duration
            else roundDown(mp.timePos, 3)

        item.meta?.let { vi ->
            vi.progress = pos
            vi.duration = duration

            PlayerDao.instance.updateVideoProgress(vi)

            // add to playing history
            if (!saved) notifyHistoryUpdated(item)
        }
    }

    @SuppressLint("CheckResult")
    private fun saveCover(
        item: PlayableItem
    ): Boolean {
        // Returns true when a frame was handed to the cover saver: the snapshot from onPause is
        // used first, then a fresh capture. It returns false when there is no player or no frame.
        player?.let {
            // use the snapshot taken in onPause() when resuming from background
            (snapshot ?: it.captureFrame())?.let { s ->
                AppInfo.FileSharer.saveCover(
                    item,
                    s
                ) { notifyHistoryUpdated(item) }

                return true
            }
        }

        return false
    }

    private fun setupViews(v: View) {
        val application = app
        // The detector watches the player holder; touches reach it through onTouch, and its
        // results come back through the SwipeCallback methods.
        gestureDetector = SwipeGestureDetector(
            application,
            v.findViewById<View>(ViewIds.playerHoldView),
            this
        )
        v.findViewById<PlayerHoldLayout>(ViewIds.playerHoldView)?.setOnTouchListener(this)
        v.findViewById<PlayerHoldLayout>(ViewIds.playerHoldView).setOnSizeChangedListener( this )
        gestureDetector?.setIsLongpressEnabled(true)
        v.findViewById<SafeAreaImageView>(ViewIds.btnPlayLock).setOnClickListener(this)
        v.findViewById<SafeAreaImageView>(ViewIds.btnCastTV).setOnClickListener(this)

        v.findViewById<Toolbar>(ViewIds.playToolBar).
        setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Navigation closes an open drawer first, and only finishes the activity when no
                // drawer was open.
                if (!handleBackPressed()) activity?.finish()
            }
        })
    }

    fun closeDrawers() {
        contentView?.findViewById<DrawerLayout>(ViewIds.playDrawerLayout)?.closeDrawers()
    }

    fun runPendingSubtitleAction() {
        subtitleTrackView?.runPendingAction()
    }

    fun playNext() {
        // Wraps from the last item to the first. Example: with 5 items, index 4 goes to 0.
        playIndex( if (currentIndex < playlist.size - 1) currentIndex + 1 else 0 )
    }

    fun playPrevious() {
        // Wraps from the first item to the last. Example: with 5 items, index 0 becomes 5 and then
        // plays 4.
        val i = if (currentIndex <= 0) playlist.size else currentIndex
        playIndex(i - 1)
    }

    fun openPlayList(){
        drawerLayout?.openDrawer(Gravity.RIGHT)
        showPanel(VideoListPanel::class.java)
    }

    open fun releasePlayer() {
        // The data source is flagged before the player is stopped; the fields are cleared so that
        // loadCurrentMedia can create a fresh player.
        dataSource?.playerShutdown = true
        player?.stopAndRelease()
        player = null
    }

    // BaseFragment
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates the player layout, installs the toolbar and builds the control bar and the four
        // drawer panels, each bound to this fragment; playback starts from the layout callback
        // below.
        val f = inflater.inflate(R.layout.fragment_video_player, container, false)

        // tool bar
        appCompatActivity?.setSupportActionBar(f.findViewById(ViewIds.playToolBar))
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowTitleEnabled(true)


        // holder of the seek, brightness and speed panels
        adjustHolderView = f.findViewById(ViewIds.clAdjustHolder)

        // reset drawer-layout
        drawerLayout = f.findViewById( ViewIds.playDrawerLayout )

        // main control bar
        controlBar = PlayerControls(
            f.findViewById( ViewIds.movieControlBar ),
            this)

        // video list panel
        playListView = VideoListPanel(
            f.findViewById( ViewIds.videoPlayList ),
            this )

        // audio track panel
        audioTrackView = AudioDelayPanel(
            f.findViewById( ViewIds.audioTrackView ),
            this
        )

        // subtitle track panel
        subtitleTrackView = SubtitleController(
            f.findViewById( ViewIds.subtitleTrackView ),
            this
        )

        // setting panel
        settingView = PlaybackOptionsPanel(
            f.findViewById( ViewIds.playerSettingView ),
            this
        )

        // start the player once the video holder is laid out
        val playerHoldView = f.findViewById<PlayerHoldLayout>(ViewIds.playerHoldView)

        // Waiting for the first layout, then posting, gives the holder real dimensions for sizing.
        // The null check avoids a second load when checkPlayerReady has already loaded.
        playerHoldView.doOnLayout {
            it.post {
                if (player == null) {
                    // show guide to learn operations
                    if (SettingsStore.playerTipDismissed)
                        controlBar?.show()
                    else showPlayerGuide(f)

                    loadCurrentMedia()
                }
            }
        }

        // show the loading progress while the playlist is still empty
        if (playlist.isEmpty()) {
            // While an intent is still being resolved, the playlist is empty, so a 0 % progress
            // panel is shown without animation.
            updateDownloadProgress( 0, 0 )
            showSpeedUI( true, false )
        }

        // disable swipe-action to expand drawer-panel
        drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        // Gesture, touch and click handlers are bound last, once the panels and the control bar
        // exist.
        setupViews( f )

        return f
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)

        // The activity is stored for _getActivity. The RxBus registration below must be undone in
        // onDestroy.
        hostActivity = activity

        // for actionbar (toolbar)
        setHasOptionsMenu(true)

        // register pub-sub
        RxBus.get().register( this)

        // restore loop-play mode
        loadPreference()

        // load the playlist from the intent
        loadIntentSource()

        // catch volume change
        registerVolumeReceiver()
    }

    // for actionbar (toolbar)
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The toolbar menu includes the item that opens the settings drawer, handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.player_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    // for actionbar (toolbar)
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Opens the right drawer showing only the settings panel, which is refreshed with the
            // current brightness and volume.
            R.id.play_drawer -> {
                // open the right drawer
                drawerLayout?.openDrawer(Gravity.RIGHT)

                showPanel(PlaybackOptionsPanel::class.java)
            }
            android.R.id.home -> activity?.onBackPressed()
            else -> {
            }
        }
        // The result always comes from the superclass, including for the items handled here.
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // The player is released first. The cast service is then stopped, the panels are detached
        // from this fragment, and the receiver and the bus registrations are removed before the
        // temporary cache is cleared.
        releasePlayer()

        // release cast services
        CastTVManager.Companion!!.instance.release()
        app.stopService(Intent(app, CastTVService::class.java))

        // detach panels
        subtitleTrackView?.setFragmentRef(null)
        subtitleTrackView = null
        audioTrackView?.setFragmentRef(null)
        audioTrackView = null
        playListView?.setFragmentRef(null)
        playListView = null
        settingView?.setFragmentRef(null)
        settingView = null

        // remove volume event listener
        app.unregisterReceiver(volumeReceiver)

        // eventbus
        RxBus.get().unregister( this )

        // release cached files in temp folder
        CacheManager.instance.clearTempDir()

        contentView?.findViewById<PlayerHoldLayout>(ViewIds.playerHoldView)?.setOnSizeChangedListener(null)

        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        // for resuming from background
        snapshot = player?.captureFrame()
    }

    override fun onResume() {
        super.onResume()

        // for resuming from background
        snapshot?.let { it.recycle() }
        snapshot = null
    }

    override fun onStart() {
        super.onStart()

        // keep screen on while playing
        contentView?.keepScreenOn = true

        // The player resumes only when one exists; a fresh start gets its player from the layout
        // callback.
        player?.onResume()

        // leave editing mode
        RxBus.get().post( "tag_exit_editing_mode", "" )
    }

    override fun onStop() {
        super.onStop()

        contentView?.keepScreenOn = false

        player?.onPause()

        // Progress and cover are stored every time the fragment stops.
        saveVideoPlayingState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        val orientation = newConfig.orientation
        val activity = activity
        // Drawers close when the orientation changes, or when the current configuration cannot be
        // read.
        if (activity?.resources == null || activity.resources.configuration == null ||
                orientation != activity.resources.configuration.orientation
        ) {
            closeDrawers()
        }

        super.onConfigurationChanged(newConfig)
    }

    @SuppressLint("CheckResult")
    fun loadCurrentMedia() {
        // Returns before the view exists, because the holder is needed to attach the player view.
        if (contentView == null) return   // skip when GUI is destroyed

        // Any existing player is released before the next one is created, so that only one runs at
        // a time.
        releasePlayer()

        currentItem?.let { currentItem ->
            actionBar?.setTitle( currentItem.asInfo().name )    // update title

            // On failure, releasePanels resets the panels and empties the holder, so no stale
            // player view remains.
            if (playItem(currentItem)) return

            // reset gui elements on player creation failed
            releasePanels()
        }
    }

    // region private:

    private fun playUri(uri: Uri) {
        // The order matters: resetSeekPosition must run before attachPlayerView, because
        // createMoviePlayer takes seekPosition as the start option.
        currentUri = uri

        resetSeekPosition()     // prepare and quickly seek to last play position
        releasePanels()         // release resources from last play
        attachPlayerView()      // embed video player with view
    }

    /**
     * Returns null when no URI has been set. Otherwise it creates a player for currentUri with the
     * app's config directory and this fragment as host.
     */
    open fun createMoviePlayer(): PlayerCore? {
        currentUri?.let { u ->
            val options = mutableMapOf(
                "config" to "yes",
                "config-dir" to AppConstants.INSTANCE.configDir.absolutePath
            )

            // start from the last play position
            seekPosition?.let {
                // The resume position becomes the "start" option and is then cleared, so a later
                // drag does not begin from a stale value.
                options["start"] = it.toString()
                seekPosition = null
            }

            return PlayerCore.create( u, this, options)
        }
        return null
    }

    /**
     * Splits a heard-volume percentage into a system step and a player level. Example with max 15:
     * each step is 6.67 %, and 50 % needs ceil(7.5) = 8 steps (53.3 %). The player is then set to
     * 50*100/53.3 = 93.75.
     */
    fun setSystemVolume(percent: Int) {
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

        val percentPerStep = 100.0 / max.toDouble()
        val targetVal = min(max, ceil( percent.toDouble() / percentPerStep).toInt() )

        // avoid dividing by zero when the target volume is 0
        val playerVolume =
            if (targetVal == 0) 100.0
            else percent.toDouble() * 100.0 / (targetVal.toDouble() * percentPerStep)

        player?.setVolumeLevel( playerVolume )
        // The counter is raised only when the step actually changes, since only then does a
        // broadcast arrive for volumeReceiver to skip.
        if (current != targetVal) {
            volumeChangeCount++
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVal, 0)
        }
    }

    fun setWindowBrightness(screenBrightness: Float) {
        // Overrides brightness for this window only, as a value from 0 to 1; it does nothing
        // without an activity.
        val window = activity?.window
        val lp = window?.attributes
        lp?.screenBrightness = screenBrightness
        window?.attributes = lp
    }

    private fun showBrightnessUI(show: Boolean, startDelay: Long = 500) {
        val n = contentView ?: return

        n.findViewById<ConstraintLayout>(ViewIds.viewBrightness)?.let {
            // Showing one adjust panel hides the other children of the holder, so that only one is
            // visible at a time.
            if (show) adjustHolderView?.let { holder -> ViewGroupUtils.hideAllChildrenExcept(holder, it) }

            animateViewAlpha( it, show, startDelay )
        }
    }

    private fun showSpeedUI(show: Boolean, animated: Boolean = true, startDelay: Long = 500) {
        val p = adjustHolderView ?: return

        if (show) {
            val v = p.findViewById<ConstraintLayout>(ViewIds.viewSpeed)
            ViewGroupUtils.hideAllChildrenExcept( p, v )
        }

        // Without animation the speed panel's visibility is switched directly; otherwise
        // animateViewAlpha fades it.
        if (!animated) {
            val v = p.findViewById<ConstraintLayout>(ViewIds.viewSpeed)
            v.setGone( !show )

        } else {
            val v = p.findViewById<ConstraintLayout>(ViewIds.viewSpeed)
            animateViewAlpha( v, show, startDelay )
        }
    }

    private fun showSeekUI(show: Boolean, startDelay: Long = 500) {
        val n = contentView ?: return

        // show seek-position panel
        val v = n.findViewById<ConstraintLayout>(ViewIds.viewSeekLabel)
        // The panel is shown at once with startDelay 0 when a drag begins, and it fades with the
        // default 500 ms delay when the seek is committed.
        if (v != null) {
            // hide the other panels
            if (show) adjustHolderView?.let { holder -> ViewGroupUtils.hideAllChildrenExcept( holder, v) }
            animateViewAlpha( v, show, startDelay)
        }
    }

    private fun animateViewAlpha(v: View, show: Boolean, startDelay: Long){
        // Cancelling first stops a pending fade-out from hiding a view that has just been shown
        // again.
        v.animate().cancel() // suppress overlapped animation

        if (show) {
            // instant show
            v.show()
            v.alpha = 1f

        } else if (show || v.isShown) { // only fade out a view that is shown
            // Fades a visible view out over 250 ms after startDelay and then sets it to gone; a
            // view that is already not shown is left alone.
            v.animate()
                .alpha( if (show) 1f else 0f )
                .setDuration(250L)
                .setListener(
                    object: AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animator: Animator) {
                            if (!show) v.gone() // hide
                        }
                    }
                )
                .setStartDelay(startDelay)
                .start()
        }
    }

    // endregion private:

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // When a horizontal (seek) gesture ends, the previewed position is committed;
                // onSeekStart leaves seekPosition null when seeking is not possible.
                if (gestureDetector?.isHorizontalMode() == true) {
                    seekPosition?.let {
                        commitSeek(it)
                    }
                }

                // On every finger-up, the brightness and volume panel fades after the default
                // delay.
                showBrightnessUI(false)
            }
        }

        // Every event is passed on to the detector, whose result decides whether the touch is
        // consumed.
        return gestureDetector?.onTouchEvent(event) ?: false
    }

    fun cycleLoopMode() {
        var mode = loopMode.value

        // Cycles circle, single, shuffle, then back to circle, and stores the new value for
        // loadPreference.
        mode++
        if (mode >= LoopMode.values().size) mode = 0

        loopMode = LoopMode.values()[mode]
        SettingsStore.put( "moviePlayer.loopMode", mode)
    }

    fun <T: FragmentBoundPanel>showPanel(owner: Class<T>) {
        // Maps a panel class to its instance, refreshing the settings sliders or the video list
        // first; any other class gives null, and then all panels are hidden.
        val panel = if (owner == AudioDelayPanel::class.java) audioTrackView
            else if (owner == SubtitleController::class.java) subtitleTrackView
            else if (owner == PlaybackOptionsPanel::class.java) {

                val volume = currentVolumePercent
                var brightness = 0.5f
                activity?.let {
                    brightness = it.getScreenBrightness()
                }
                settingView?.updateSeekBars( brightness, volume )

                settingView
            } else if (owner == VideoListPanel::class.java) {
                playListView?.refreshVideoList()
                playListView

            } else null

        // Track lists are refreshed only while a player exists.
        player?.let { mp ->
            panel?.updateTracks( mp )
        }

        showOnlyPanel(panel?.view)
    }

    private fun showOnlyPanel(v: View?) {
        // Every panel is hidden before the chosen one is shown, so at most one panel is visible.
        audioTrackView?.view?.let { it.gone() }
        subtitleTrackView?.view?.let { it.gone() }
        playListView?.view?.let { it.gone() }
        settingView?.view?.let { it.gone() }

        // show the requested view
        v?.let { it.show() }
    }

    // PlayerHost
    override fun hideControls() {
        showOnlyPanel(null)
    }

    fun playIndex(index: Int) {
        // notify video list to refresh
        playListView?.refreshItems(currentIndex, index)

        // save image, progress for current video before play
        saveVideoPlayingState(currentIndex)

        // change playing video index
        currentIndex = index

        // start play
        loadCurrentMedia()
    }

    ///////////////////// player events - BEGIN ///////////////////////

    @Subscribe(
        tags = [Tag("com.selrano.android.player.apPlayFinished")],
        thread = EventThread.MAIN_THREAD
    )
    open fun moviePlayFinished(mp: PlayerCore) {
        // Events from a player other than the current one, such as one already released, are
        // ignored.
        if (mp != player) return

        controlBar?.seekToEnd()
        // On finish, circle mode advances with wrap-around, shuffle picks a random index, and
        // single pauses at the end.
        when (loopMode) {
            LoopMode.circle -> playNext()
            LoopMode.shuffle -> playRandom()
            LoopMode.single -> player?.pausePlayback()
        }
    }

    // Called when the seek operation completes - reset seek-start flag
    @Subscribe(
        tags = [Tag("com.selrano.android.player.apPlaybackRestart")],
        thread = EventThread.MAIN_THREAD
    )
    fun movieSeekComplete(mp: PlayerCore) {
        // Clears the flag set by commitSeek once the player reports that playback has restarted.
        dataSource?.seekStart = false
    }

    /*
    * Called when the file is loaded
    * @eventbus
    */
    @Subscribe(
        tags = [Tag("com.selrano.android.player.apFileLoaded")],
        thread = EventThread.MAIN_THREAD
    )
    open fun videoFileLoaded(mp: PlayerCore) {
        if (mp != player) return

        // Restores the stored subtitle and audio tracks once the tracks are known, then marks the
        // head of the video as loaded on the data source.
        currentItem?.let { applyTrackSelection(it) }
        dataSource?.videoHeadEnded = true
    }

    /**
     * read cast-device-selected event and prepare cast-device & media-item
     * @param dev: upnp device obj
     */
    @Throws(IOException::class)
    @Subscribe(
        tags = [Tag("cast_device_selected")],
        thread = EventThread.MAIN_THREAD
    )
    fun castDeviceSelected(dev: UPnPDevice) {
        hideCastPanel()

        // Casting starts only when there is a current item: the cast service is started (as a
        // foreground service from Android O on), the local player is released, and the device and
        // item go to the shared manager.
        currentItem?.let {
            val intent = Intent(app, CastTVService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity?.startForegroundService( intent )
            } else {
                activity?.startService( intent )
            }

            releasePlayer()

            castManager = CastTVManager.Companion!!.instance

            castManager?.setDevice(dev)
            castManager?.setMediaItem( it )
        }
    }

    @Subscribe(
        tags = [Tag("cast_devices_update")],
        thread = EventThread.MAIN_THREAD
    )
    fun castDevicesUpdate(dev: UPnPDevice) {
        val n = contentView ?: return

        n.findViewById<SafeAreaRecyclerView>(ViewIds.rvCastDevices)?.let {
            // Updates are ignored until the cast panel has installed a DeviceAdapter; each event
            // adds the device, or removes it when it is flagged as removed.
            val adapter = it.adapter

            val da = adapter as? DeviceAdapter

            if (!dev.isRemoved()) da?.addDevice(dev) else da?.removeDevice(dev)
        }
    }

    /////////////////////// player events - END ///////////////////////

    // Click Event handler
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCastTV ->
                showCastPanel()

            R.id.btnHideCastPanel -> hideCastPanel()

            R.id.btnPlayLock -> {
                // Selected means locked: the icon shows the lock, the control bar hides, and
                // isControlsLocked makes the gesture callbacks return early.
                v.isSelected = !v.isSelected
                (v as ImageView).setImageResource(
                    if (v.isSelected) R.drawable.ic_lock else R.drawable.ic_unlock)

                // update UI display
                if (!v.isSelected) controlBar?.show()
                else controlBar?.hide()
            }

            R.id.viewPlayerGuide -> {
                // The dismissal is stored, so later layout callbacks show the control bar instead
                // of the guide; after the fade the control bar appears and the guide view is
                // removed from its parent.
                SettingsStore.playerTipDismissed = true
                v.animate()
                    .alpha(0f)
                    .setDuration(250L)
                    .setListener(
                        object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animator: Animator) {
                                // control bar show after guide-view hide
                                controlBar?.let { it.show() }

                                // remove guide-view
                                (v.parent as? ViewGroup)?.removeView(v)
                            }
                        }
                    )
                    .start()
            }
        }
    }

}
