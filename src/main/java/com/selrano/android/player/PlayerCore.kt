/*
 * Wraps an mpv-backed player for one URI, built only through Factory.create, which attaches a weak
 * host reference, registers the player, sets its numeric label and passes options to mpv. State
 * flows one way, from mpv properties into the shared PlaybackInfo object, and then out to the host
 * on its activity's UI thread. Event callbacks such as onFileStarted, onFileLoaded and
 * onTrackListChanged feed that flow, and so does a ProgressTimer that polls position and cache
 * values every 100 ms. Commands for seeking, pausing, track selection and volume go straight to
 * mpv, with info updated alongside. Named actions are broadcast over RxBus when the playlist
 * changes, a file loads or playback restarts.
 */
package com.selrano.android.player

import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.os.CountDownTimer
import android.view.View
import com.selrano.android.player.log.Log
import com.hwangjr.rxbus.RxBus
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Until Factory.create sets windowRef, every runOnMainThread call ends at a null safe call and the
 * block is silently dropped.
 */
class PlayerCore private constructor(val uri: Uri) {

    /**
     * Stays unknown until forceAudioState classifies the tracks, and onFileStarted resets it to
     * unknown for each new file.
     */
    private enum class MediaKind {
        unknown, isAudio, notAudio
    }

    enum class NotifyOption {
        time, timeAndCache, playButton, volume, muteButton, chapterList, playlist, additionalInfo
    }

    /**
     * Set by pauseIfActive and then read and cleared by resumeIfWasPlaying, so an onPause and
     * onResume pair restarts only playback that was running.
     */
    private var resumeAfterPause = false
    /**
     * Makes release run its teardown at most once; later calls return at once.
     */
    private var released: Boolean = false

    /**
     * Shared cache that the notify and sync methods fill from mpv and that the getters below read.
     */
    internal val info by lazy { PlaybackInfo(this) }

    val mpv = MpvController(this)

    private var kind = MediaKind.unknown

    /**
     * Lazy, so the lateinit label is read only at the first log; logging before Factory.create
     * sets it throws UninitializedPropertyAccessException.
     */
    private val logger by lazy { Log.Subsystem("player" + label) }

    /**
     * When false, pauseIfActive returns early, so onPause leaves playback untouched.
     */
    var active = true

    private val playerView: MPVVideoView by lazy { MPVVideoView(PlayerEnvironment.INSTANCE.context, this) }

    val cacheSpeed: Int
        get() {
            return info.cacheSpeed
        }
    val cacheBufferingState: Int
        get() {
            return info.cacheBufferingState
        }

    private var timer: CountDownTimer? = null

    val view: View get() = playerView

    /**
     * Weak, so the player does not keep the host alive; each UI call goes through get() and skips
     * a collected host.
     */
    private var windowRef: WeakReference<PlayerHost>? = null

    private lateinit var label: String
    val timePos: Double
        get() {
            // With no position object the time reads as 0.0.
            return info.position?.seconds ?: 0.0
        }

    val videoSize: Point
        get() = computeVideoSize()

    val duration: Double
        get() {
            return info.duration?.seconds ?: 0.0
        }

    val volume: Double
        get() {
            return info.volume
        }

    val speed: Double
        get() {
            return info.speed
        }

    /**
     * info.idle mirrors mpv's pause flag (see the playButton case), so a paused player is reported
     * stopped when eof-reached is set and paused otherwise.
     */
    val state: PlaybackState
        get() {
            if (info.idle) {
                return if (mpv.getFlag("eof-reached")) {
                    PlaybackState.stopped
                } else PlaybackState.paused
            }
            return PlaybackState.playing
        }

    val audioTracks: List<TrackInfo>
        /**
         * Returns a fresh copy made under the player lock, so callers can iterate it while
         * syncTracks clears and rebuilds the list.
         */
        @Synchronized get() {
            val audioTracks = mutableListOf<TrackInfo>()
            audioTracks.addAll(info.audioTracks)
            return audioTracks
        }

    val subtitleTracks: List<TrackInfo>
        @Synchronized get() {
            val subtitleTracks = mutableListOf<TrackInfo>()
            subtitleTracks.addAll(info.subtitleTracks)
            return subtitleTracks
        }

    val isAudioOnly: Boolean
        get() {
            return kind == MediaKind.isAudio
        }

    val isPlaying: Boolean
        get() {
            return !info.idle
        }

    val isVideoReady: Boolean get() = playerView.frameRendered

    /**
     * Network media is always notAudio, and with no audio or video tracks the kind stays unknown.
     * Otherwise, media with no video, or with only album-art video tracks, is isAudio; for
     * example, an audio file with an embedded cover image gives isAudio.
     */
    private fun forceAudioState(): MediaKind {
        if (info.network) return MediaKind.notAudio
        val hasNoVideo = info.videoTracks.isEmpty()
        val hasNoAudio = info.audioTracks.isEmpty()
        if (hasNoVideo && hasNoAudio) return MediaKind.unknown
        // a video track that is not album art means the media is not audio-only
        val videoIndex = info.videoTracks.indexOfFirst { track: TrackInfo ->
            return@indexOfFirst !track.isAlbumArt
        }
        return if (!hasNoVideo && videoIndex >= 0) MediaKind.notAudio else MediaKind.isAudio
    }

    /**
     * Maps mpv's A-B loop points to an index: 0 without an A point, 1 with A only and 2 with both.
     * A B point without A still gives 0.
     */
    private fun applyAbLoop() {
        when {
            mpv.getFlag("ab-loop-a") -> when {
                mpv.getFlag("ab-loop-b") -> info.setSelectedIndex(2)
                else -> info.setSelectedIndex(1)
            }
            else -> info.setSelectedIndex(0)
        }
    }

    private fun releaseView() {
        playerView.release()
    }

    /**
     * Reads the current selection for all four track kinds back from mpv, so info holds the ids
     * mpv reports and not just the ones last requested.
     */
    private fun syncTrackIds() {
        info.setAudioId(mpv.getLong("aid").toInt())
        info.setVideoId(mpv.getLong("vid").toInt())
        info.setSubId(mpv.getLong("sid").toInt())
        info.setSecondSubId(mpv.getLong("secondary-sid").toInt())
    }

    @Synchronized
    fun getTrack(forType: TrackInfo.TrackType): TrackInfo? {
        return info.getTrack(forType)
    }

    fun refreshWindow() {
        runOnMainThread {
            windowRef?.get()?.hideControls()
        }
    }


    fun setAudioDelay(delay: Double) {
        mpv.setDouble("audio-delay", delay)
    }

    /**
     * With no delay, the block is posted straight to the host activity's UI thread. With a delay,
     * a coroutine first waits delayBySeconds × 1000 ms (0.5 gives 500 ms) and only then looks up
     * the host, so a host collected in the meantime drops the block.
     */
    fun runOnMainThread(delayBySeconds: Double = 0.0, block: () -> Unit) {
        if (delayBySeconds <= 0) {
            windowRef?.get()?._getActivity()?.runOnUiThread(block)
        } else {
            GlobalScope.launch {
                delay((delayBySeconds * 1000).toLong())
                windowRef?.get()?._getActivity()?.runOnUiThread {
                    block()
                }
            }
        }
    }


    fun setRotation(degrees: Int) {
        setVideoRotation(degrees)
    }

    /**
     * Maps the type to its mpv property and sets it, then rereads all four ids rather than only
     * this one.
     */
    fun setTrackId(id: Int, forType: TrackInfo.TrackType) {
        val trackList = when (forType) {
            TrackInfo.TrackType.audio -> "aid"
            TrackInfo.TrackType.video -> "vid"
            TrackInfo.TrackType.sub -> "sid"
            TrackInfo.TrackType.secondSub -> "secondary-sid"
        }
        mpv.setInt(trackList, id)
        syncTrackIds()
    }

    fun openUri(url: Uri, hardwareDecoder: Boolean = true) {
        loadPlaylist(listOf(url), hardwareDecoder)
    }

    /**
     * Copies the values for the chosen option from mpv into info, then notifies the host on the UI
     * thread.
     */
    fun notifyOption(option: NotifyOption) {
        when (option) {
            NotifyOption.time -> {
                // Duration is reread here only for network media; for local media the earlier
                // value is kept.
                info.position?.seconds = mpv.getDouble("time-pos")
                if (info.network) {
                    info.duration?.seconds = mpv.getDouble("duration")
                }
                info.clampPosition()
                runOnMainThread {
                    windowRef?.get()?.onProgressChanged(info.network, true)
                }
            }
            // Chosen by reportTime for network media. Besides position and duration, it copies the
            // pause-for-cache state, cache speed, demuxer cache time and duration, and buffering
            // state, then reports both progress and cache changes.
            NotifyOption.timeAndCache -> {
                info.position?.seconds = mpv.getDouble("time-pos")
                info.duration?.seconds = mpv.getDouble("duration")
                info.clampPosition()
                info.setPausedForCache(mpv.getFlag("paused-for-cache"))
                info.cacheSpeed = mpv.getLong("cache-speed").toInt()
                info.setDemuxerCacheTime(mpv.getDouble("demuxer-cache-time"))
                info.setDemuxerCacheDuration(mpv.getDouble("demuxer-cache-duration"))
                info.cacheBufferingState = mpv.getLong("cache-buffering-state").toInt()
                runOnMainThread {
                    windowRef?.get()?.onProgressChanged(true, true)
                    windowRef?.get()?.onCacheStateChanged()
                }
            }
            // The volume, mute, chapter, playlist and additionalInfo options take no action here.
            NotifyOption.volume -> {
            }
            NotifyOption.muteButton -> {
            }
            NotifyOption.chapterList -> {
            }
            NotifyOption.playlist -> {
            }
            // The mpv pause flag is stored as idle, and the host button is told it is playing when
            // not paused.
            NotifyOption.playButton -> {
                val idle = mpv.getFlag("pause")
                info.idle = idle
                runOnMainThread {
                    windowRef?.get()?.updatePlayButton(!idle)
                }
            }
            NotifyOption.additionalInfo -> {
            }
        }
    }

    private fun stopPlayback() {
        mpv.command(MpvCommand.stop)
        cancelTimer()
    }

    /**
     * Runs on each ProgressTimer tick and polls the cache only for network media.
     */
    private fun reportTime() {
        notifyOption(if (info.network) NotifyOption.timeAndCache else NotifyOption.time)
    }

    /**
     * An empty list returns 0 and opens nothing. Hardware decoding stays on only when it is
     * requested and the list has exactly one entry; for example, three URLs with hardwareDecoder
     * true turn it off. Only urls[0] is opened, and the list size is returned.
     */
    private fun loadPlaylist(urls: List<Uri>, hardwareDecoder: Boolean): Int? {
        val size = urls.size
        if (size == 0) return 0
        if (!hardwareDecoder) {
            info.setHardwareDecode(false)
        } else {
            info.setHardwareDecode(size == 1)
        }
        openUrl(urls[0], false)
        broadcastAction("com.selrano.android.player.apPlaylistChanged")
        return size
    }

    /**
     * The bounded value passes d through clamp with 0 and the settings maximum, for example 150
     * with a maximum of 100. Only when preferLowerValue is true is that bounded value stored and
     * sent to mpv; otherwise d is used unchanged.
     */
    private fun setVolume(d: Double, preferLowerValue: Boolean = true) {
        val maxVolume = PlayerSettings.INSTANCE.getInt(PlayerSettings.PrefKey.Companion.maxVolume, 0).toDouble()
        val boundedVolume = d.clamp(0.0, maxVolume)
        val newVolume = if (preferLowerValue) boundedVolume else d
        info.volume = newVolume
        mpv.setDouble("volume", newVolume)
    }

    /**
     * null toggles: an idle player resumes, first rewinding to 0 if mpv reached end of file, and a
     * playing one pauses. An explicit false also rewinds at end of file, so play after the end
     * starts again from the beginning.
     */
    private fun setPaused(p: Boolean?) {
        if (p == null) {
            if (info.idle) {
                if (mpv.getFlag("eof-reached")) {
                    seekTo(0.0)
                }
                mpv.setFlag("pause", false)
            } else {
                mpv.setFlag("pause", true)
            }
            return
        }
        if (!p) {
            if (mpv.getFlag("eof-reached")) {
                seekTo(0.0)
            }
        }
        mpv.setFlag("pause", p)
    }

    /**
     * Records the new source in info before loadfile is sent. It then replaces any running
     * ProgressTimer with a fresh one that ticks every 100 ms for Long.MAX_VALUE ms, so only one
     * timer polls at a time.
     */
    private fun openFile(filename: String, uri: Uri, isNetwork: Boolean) {
        Log.logger.log("Opening $filename", Log.Level.debug, logger, true)
        // The check reads this.uri, the URI the player was built with, not the uri argument.
        if (this.uri.scheme == "mediastream") {
            mpv.reset()
        }
        info.uri = uri
        info.setSourceUrl(null)
        info.network = isNetwork
        info.loaded = true
        info.setLooping(true)
        mpv.command(MpvCommand.loadfile, listOf(filename))
        cancelTimer()
        timer = ProgressTimer(Long.MAX_VALUE, 100)
        timer?.start()
    }

    /**
     * A null URI logs an error and returns. Anything isFileScheme rejects counts as network media
     * and reaches mpv as the full URI string; local files pass only their path, and a file URI
     * with no path throws NullPointerException.
     */
    private fun openUrl(uri: Uri?, hardwareDecoder: Boolean) {
        if (uri == null) {
            Log.logger.log("empty file path or url", Log.Level.error, logger, true)
            return
        }
        Log.logger.log("Open URL: $uri", Log.Level.debug, logger, true)
        val isNetwork = !uri.isFileScheme()
        if (hardwareDecoder) {
            info.setHardwareDecode(true)
        }
        openFile(if (isNetwork) uri.toString() else uri.path ?: throw NullPointerException(), uri, isNetwork)
    }

    /**
     * Cancels polling before releasing the view, and mpv is destroyed only when quit is true.
     * released is set only after teardown.
     */
    private fun release(quit: Boolean) {
        if (released) return
        cancelTimer()
        releaseView()
        if (quit) {
            mpv.destroy()
        }
        released = true
    }

    fun play() {
        val shouldPause = false
        setPaused(shouldPause)
    }

    fun onPlaybackRestart() {
        Log.logger.log("Playback restarted", Log.Level.debug, logger, true)
        broadcastAction("com.selrano.android.player.apPlaybackRestart")
    }

    /**
     * Calls reportTime every countDownInterval ms. onFinish is empty because openFile starts the
     * timer with Long.MAX_VALUE ms and cancelTimer is what stops it.
     */
    private inner class ProgressTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            reportTime()
        }

        override fun onFinish() {}
    }

    /**
     * The stop command and timer cancel always run; the view and mpv teardown is skipped once
     * released is set.
     */
    fun stopAndRelease() {
        stopPlayback()
        release(true)
    }

    fun captureFrame(): Bitmap? { return playerView.bitmap }

    /**
     * Rebuilds the three track lists under the player lock from mpv's track-list entries, indexes
     * 0 to count − 1. An entry with no type string is skipped, and types other than audio, video
     * and sub are built but not stored. TrackType.valueOf throws IllegalArgumentException for a
     * type name the enum lacks.
     */
    @Synchronized
    fun syncTracks() {
        // reset tracks info
        info.audioTracks.clear()
        info.videoTracks.clear()
        info.subtitleTracks.clear()
        val trackCount = mpv.getLong("track-list/count").toInt()
        val fmt = TrackPropertyKeys.instance
        for (i in 0 until trackCount) {
            val type = mpv.getString(fmt.typeKey(i)) ?: continue
            val track = TrackInfo(
                    mpv.getLong(fmt.idKey(i)).toInt(),
                    TrackInfo.TrackType.valueOf(type),
                    false,
                    mpv.getFlag(fmt.defaultKey(i)),
                    mpv.getFlag(fmt.externalKey(i)),
                    mpv.getFlag(fmt.forcedKey(i)))
            track.isSelected = mpv.getFlag(fmt.selectedKey(i))
            track.setSrcId(mpv.getLong(fmt.srcIdKey(i)).toInt())
            track.setTitle(mpv.getString(fmt.titleKey(i)))
            track.setLanguage(mpv.getString(fmt.langKey(i)))
            track.setCodec(mpv.getString(fmt.codecKey(i)))
            track.externalFilename = mpv.getString(fmt.externalFilenameKey(i))
            // Album art is true only when mpv reports exactly the string yes.
            track.isAlbumArt = mpv.getString(fmt.albumArtKey(i)) == "yes"
            track.setCodecDescription(mpv.getString(fmt.decoderDescKey(i)))
            track.setWidth(mpv.getLong(fmt.demuxWidthKey(i)).toInt())
            track.setHeight(mpv.getLong(fmt.demuxHeightKey(i)).toInt())
            track.setFps(mpv.getDouble(fmt.demuxFpsKey(i)))
            track.setDemuxChannelCount(mpv.getLong(fmt.demuxChannelCountKey(i)).toInt())
            track.setDemuxChannels(mpv.getString(fmt.demuxChannelsKey(i)))
            track.setSampleRate(mpv.getLong(fmt.demuxSampleRateKey(i)).toInt())
            val list = when (track.type) {
                TrackInfo.TrackType.audio -> info.audioTracks
                TrackInfo.TrackType.video -> info.videoTracks
                TrackInfo.TrackType.sub -> info.subtitleTracks
                else -> continue
            }
            list.add(track)
        }
    }

    /**
     * The order matters: the lists are rebuilt before the ids are synced and before
     * forceAudioState reads the video and audio lists.
     */
    fun onTrackListChanged() {
        Log.logger.log("Track list changed", Log.Level.debug, logger, true)
        syncTracks()
        syncTrackIds()
        kind = forceAudioState()
    }

    fun setSpeed(speed: Double) {
        mpv.setDouble("speed", speed)
    }

    fun setVolumeLevel(d: Double) {
        setVolume(d)
    }

    /**
     * Resets kind until the next track-list change. When mpv gives no path, it returns early and
     * leaves info.uri and the network flag as they were.
     */
    fun onFileStarted() {
        Log.logger.log("File started", Log.Level.debug, logger, true)
        info.setCacheEnabled(true)
        kind = MediaKind.unknown
        val path = mpv.getString("path") ?: return
        if (!path.contains("://")) {
            info.uri = Uri.fromFile(File(path))
        } else {
            // Paths with a scheme are parsed as they are. Plain paths become file URIs.
            info.uri = Uri.parse(path)
        }
        val uri = info.uri ?: throw NullPointerException()
        // Anything that is not a file URI is treated as network media, and this sets the
        // network flag.
        info.network = !uri.isFileScheme()
    }

    /**
     * Looks up a string resource named alert_ plus the title, so showOpenError uses
     * alert_error_open. Any exception, such as getString failing on an unknown resource id, is
     * swallowed, and no alert is shown.
     */
    fun showAlert(title: String, detail: String? = null, delayBySeconds: Double = 0.0) {
        runOnMainThread(delayBySeconds) {
            try {
                val stringId = PlayerEnvironment.INSTANCE.context.resources.getIdentifier("alert_$title", "string", PlayerEnvironment.INSTANCE.context.packageName)
                val localizedKey = PlayerEnvironment.INSTANCE.context.getString(stringId)
                windowRef?.get()?.showAlert(localizedKey, detail)
            } catch (e: Exception) {
            }
        }
    }

    fun showOpenError() {
        showAlert("error_open")
    }

    fun setSubDelay(delay: Double) {
        mpv.setDouble("sub-delay", delay)
    }

    fun setOptions(options: Map<String, String>) {
        mpv.setOptions(options)
    }

    fun onPause() {
        pauseIfActive()
    }

    /**
     * A file already loaded as an external subtitle, matched by path under the lock, is reloaded
     * by its id instead of being added twice. New files go through subAdd, and the extra auto
     * argument adds the track without selecting it. A negative result in the callback counts as
     * failure and can show an alert, delayed 0.5 s when longDelay is set.
     */
    fun addSubtitle(file: File, select: Boolean = true, longDelay: Boolean = false, alert: Boolean = true) {
        var track = synchronized(this) {
            info.subtitleTracks.firstOrNull { track ->
                return@firstOrNull track.externalFilename == file.path
            }
        }
        if (track != null) {
            mpv.command(MpvCommand.subReload, listOf(track.id.toString()), false)
        } else {
            val request = mutableListOf(file.path)
            if (!select) {
                request.add("auto")
            }
            mpv.command(MpvCommand.subAdd, request, false) { result: Int ->
                if (result < 0) {
                    Log.logger.log("Unsupported sub: " + file.path, Log.Level.error, logger, true)
                    if (alert) {
                        val delayBySeconds = if (longDelay) 0.5 else 0.0
                        showAlert("unsupported_sub", delayBySeconds = delayBySeconds)
                    }
                }
            }
        }
    }

    fun seek(position: Double) {
        seekTo(position)
    }

    private fun seekTo(position: Double) {
        // The absolute+exact flags seek to the given second itself rather than to a nearby
        // keyframe.
        mpv.command(MpvCommand.seek, listOf(position.toString(), "absolute+exact"))
    }

    fun setSubFontSize(fontSize: Double) {
        mpv.setDouble("options/sub-font-size", fontSize)
    }

    fun setSubPos(subPos: Int) {
        mpv.setInt("sub-pos", subPos)
    }

    fun onVideoReconfig() {
        runOnMainThread {
            windowRef?.get()?.onPlaybackStarted()
        }
    }

    fun onResume() {
        resumeIfWasPlaying()
    }

    fun changeSpeed(speed: Double) {
        setSpeed(speed)
    }

    fun reopen() {
        openUri(uri)
    }

    /**
     * Angles missing from PlayerEnvironment.rotations are ignored, leaving both mpv and
     * info.rotation unchanged.
     */
    fun setVideoRotation(angle: Int) {
        val rotations = PlayerEnvironment.INSTANCE.rotations
        val shouldSet = rotations.indexOf(angle) >= 0
        if (shouldSet) {
            mpv.setInt("video-rotate", angle)
            info.rotation = angle
        }
    }

    /**
     * Clears the loaded flag that openFile set, then resyncs tracks, ids and the A-B loop index
     * before broadcasting apFileLoaded, so subscribers read current info.
     */
    fun onFileLoaded() {
        Log.logger.log("File loaded", Log.Level.debug, logger, true)
        info.loaded = false
        info.setKeepOpen(false)
        syncTracks()
        syncTrackIds()
        applyAbLoop()
        if (info.paused) {
            info.setPausedFlag(false)
        }
        broadcastAction("com.selrano.android.player.apFileLoaded")
    }

    /**
     * Stores whether the player was playing before it pauses, so a player already paused stores
     * false and onResume leaves it paused.
     */
    private fun pauseIfActive() {
        if (!active) return
        resumeAfterPause = isPlaying
        pausePlayback()
    }

    private fun resumeIfWasPlaying() {
        if (!resumeAfterPause) return
        resumeAfterPause = false
        play()
    }

    fun broadcastAction(name: String) {
        RxBus.get().post(name, this)
    }

    fun pausePlayback() {
        setPaused(true)
    }

    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    /**
     * Width and height default to 480 when the size is unknown or zero, and only the unknown case
     * logs a warning. The net rotation is the stream rotation minus video-rotate, with 360 added
     * once if negative: 90 − 180 = −90 becomes 270, which swaps the sides, so 1920×1080 becomes
     * 1080×1920.
     */
    private fun computeVideoSize(): Point {
        val videoHeight = info.videoHeight
        val videoWidth = info.videoWidth
        var dh = 480
        var dw = 480
        var reported = true
        if (videoHeight == null || videoWidth == null) reported = false else {
            dh = if (videoHeight == 0) 480 else videoHeight
            dw = if (videoWidth == 0) 480 else videoWidth
        }
        if (!reported) {
            Log.logger.log("videoSizeForDisplay: Cannot get video size", Log.Level.warning, logger, true)
        }
        var mpvRotation = (mpv.getLong("video-params/rotate") - mpv.getLong("video-rotate"))
        if (mpvRotation < 0) {
            mpvRotation += 360
        }
        if (mpvRotation == 90L || mpvRotation == 270L) {
            val temp = dw
            dw = dh
            dh = temp
        }
        // The Point is built as (dw, dh), so x carries the width and y the height, after any
        // 90/270 swap. Callers read it in that order.
        return Point(dw, dh)
    }

    /**
     * The label is the registry's count read just after registerPlayer, so it depends on how many
     * players were registered before. Options reach mpv last.
     */
    companion object Factory {
        fun create(url: Uri, window: PlayerHost, options: Map<String, String>): PlayerCore {
            val player = PlayerCore(url)
            player.windowRef = WeakReference(window)
            PlayerRegistry.getInstance().registerPlayer(player)
            player.label = PlayerRegistry.getInstance().count.toString()
            player.setOptions(options)
            return player
        }

    }
}
