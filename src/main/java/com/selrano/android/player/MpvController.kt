package com.selrano.android.player

import com.selrano.android.player.log.Log
import java.util.concurrent.Executors

/**
 * Owns the native mpv handle of one PlayerCore. The handle is created with the player, and the
 * player settings plus the options given to setOptions go in as mpv options. The first other call
 * initializes mpv: custom streams, observed properties, log messages and the wake-up callback that
 * makes native code call PlayerLib.readEvents. Events come back through handleEvent:
 * logMessage and propertyChange carry an MPVEventData (mpv log level and prefix, or property name,
 * then the text or value); endFile carries the mpv end-file reason as an Int.
 */
class MpvController(private val core: PlayerCore) {

    /**
     * Null once destroy() has run, which is how PlayerRegistry tells a stale player.
     */
    @Volatile
    var handle: Long? = PlayerLib.create()
        /**
         * Only destroy() clears it. It is volatile so other threads see the null at once.
         */
        private set

    /**
     * Guarded by getPtr's lock. It is set before initialize runs, so a failed initialize is not
     * tried again.
     */
    private var initialized = false

    /**
     * Cleared when a file starts or reset() runs. Set only by a video reconfig with a nonzero
     * size.
     */
    @Volatile
    private var frameReady = false

    private val logger = Log.Subsystem("mpv")

    /**
     * Async commands run one at a time in the order given, and destroy runs after the last one.
     */
    private val commands = Executors.newSingleThreadExecutor { Thread(it, "mpv-commands").apply { isDaemon = true } }

    init {
        // If create returns null, no options are set, and every later call returns early or yields
        // defaults.
        handle?.let { ptr ->
            val key = PlayerSettings.PrefKey.Companion
            val raw = RawPropertyResolver.INSTANCE
            // keep-open leaves the file open at its end, so eof-reached reports it and play can
            // seek back to 0.
            val options = mapOf(
                    "keep-open" to "yes",
                    "hwdec" to HardwareDecoderResolver.INSTANCE.invoke(key.hardwareDecoder),
                    "sub-ass-override" to AssOverrideResolver.INSTANCE.invoke(key.ignoreAssStyles),
                    "sub-align-x" to SubAlignXResolver.INSTANCE.invoke(key.subAlignX),
                    "sub-align-y" to SubAlignYResolver.INSTANCE.invoke(key.subAlignY),
                    "rtsp-transport" to TransportProtocolResolver.INSTANCE.invoke(key.transportRTSPThrough),
                    "framedrop" to raw.invoke(key.frameDrop),
                    "alang" to raw.invoke(key.audioLanguage),
                    "slang" to raw.invoke(key.subLang),
                    "sub-font" to raw.invoke(key.subTextFont),
                    "audio-device" to raw.invoke(key.audioDevice),
                    "user-agent" to raw.invoke(key.userAgent),
                    "cache" to raw.invoke(key.enableCache),
                    "cache-pause-initial" to raw.invoke(key.cachePauseInitial),
                    // as the subtitle panel sets them; both are stored as ints 0 and up
                    "sub-font-size" to PlayerSettings.INSTANCE.getInt(key.subTextSize, -1).takeIf { it >= 0 }?.toString(),
                    "sub-pos" to PlayerSettings.INSTANCE.getInt(key.subPos, -1).takeIf { it >= 0 }?.toString())
            // Settings never stored are left to mpv's own defaults.
            for ((name, value) in options) {
                if (!value.isNullOrEmpty()) PlayerLib.set_option_string(ptr, name, value)
            }
        }
    }

    /**
     * The handle for native calls, initializing mpv on first use; null after destroy().
     */
    @Synchronized
    fun getPtr(): Long? {
        val ptr = handle ?: return null
        if (!initialized) {
            initialized = true
            // Initialize runs once even on failure. A negative status is only logged, and the
            // setup below still runs.
            val status = PlayerLib.initialize(ptr)
            if (status < 0) {
                Log.logger.log("initialize: " + PlayerLib.error_string(status), Log.Level.error, logger, true)
            }
            PlayerLib.register_custom_stream(ptr)
            PlayerLib.observe_property(ptr, "pause", 0)
            // Reply ids 0 and 1 are passed, but handleEvent matches property changes by name, not
            // by these ids.
            PlayerLib.observe_property(ptr, "eof-reached", 1)
            // The minimum Log level indexes v, info, warn, error. For example, minimum debug (1)
            // requests mpv's info level, and the clamp keeps the index within 0..3.
            if (Log.logger.isEnabled) {
                // The Log minimum level picks the matching mpv level.
                PlayerLib.request_log_messages(ptr, arrayOf("v", "info", "warn", "error")[(Log.Level.getMinLevelLazy().value as Int).coerceIn(0, 3)])
            }
            PlayerLib.set_wakeup_callback(ptr)
        }
        return ptr
    }

    /**
     * Getters initialize mpv on first use. After destroy they return false, 0 or 0.0, which cannot
     * be told apart from a real value.
     */
    fun getFlag(name: String): Boolean = getPtr()?.let { PlayerLib.get_property_flag(it, name) } ?: false

    fun getLong(name: String): Long = getPtr()?.let { PlayerLib.get_property_int(it, name) } ?: 0L

    fun getDouble(name: String): Double = getPtr()?.let { PlayerLib.get_property_double(it, name) } ?: 0.0

    fun getString(name: String): String? = getPtr()?.let { PlayerLib.get_property_string(it, name) }

    /**
     * Setters do nothing once the handle is gone.
     */
    fun setDouble(name: String, value: Double) {
        getPtr()?.let { PlayerLib.set_property_double(it, name, value) }
    }

    fun setInt(name: String, value: Int) {
        getPtr()?.let { PlayerLib.set_property_int(it, name, value.toLong()) }
    }

    fun setFlag(name: String, value: Boolean) {
        getPtr()?.let { PlayerLib.set_property_flag(it, name, value) }
    }

    /**
     * Runs the mpv command with its arguments, on the command thread when async. The completion
     * gets mpv's status, which is negative on error.
     */
    fun command(cmd: MpvCommand, args: List<String> = emptyList(), async: Boolean = true, completion: ((Int) -> Unit)? = null) {
        // ptr is captured now, so an async run queued before destroy still uses it. The destroy
        // task runs after it on the same thread.
        val ptr = getPtr() ?: return
        val run = Runnable {
            // The command name goes first, then the args. A command with args a and b is sent as
            // name, a, b.
            val status = PlayerLib.command(ptr, (listOf(cmd.command) + args).toTypedArray())
            if (status < 0) {
                Log.logger.log(cmd.command + ": " + PlayerLib.error_string(status), Log.Level.warning, logger, true)
            }
            // Runs on the command thread when async, otherwise on the caller's thread. It gets the
            // status even when the command failed.
            completion?.invoke(status)
        }
        // A synchronous call does not wait for queued async commands, so it can run ahead of them.
        if (async) commands.execute(run) else run.run()
    }

    /**
     * Options set before the first other call are mpv options; later ones change the running player.
     */
    fun setOptions(options: Map<String, String>) {
        // Reads handle directly, not getPtr, so setting options never triggers initialize.
        val ptr = handle ?: return
        for ((name, value) in options) {
            PlayerLib.set_option_string(ptr, name, value)
        }
    }

    /**
     * Stops the current file, so that a custom stream is closed before it is opened again.
     */
    fun reset() {
        // Cleared before stop is queued, so isFrameReady is false immediately.
        frameReady = false
        command(MpvCommand.stop)
    }

    fun isFrameReady(): Boolean = frameReady

    fun destroy() {
        val ptr = handle ?: return
        // Cleared before the destroy task is queued, so getPtr returns null at once and a second
        // destroy returns early.
        handle = null
        commands.execute { DestroyPlayerAction(ptr).invoke() }
        // shutdown still runs the tasks already queued, the native destroy last among them.
        commands.shutdown()
    }

    /**
     * The file played to its end.
     */
    fun endFile() {
        // Reached from end-file reason 0 and from eof-reached turning true, which keep-open makes
        // mpv report.
        core.broadcastAction("com.selrano.android.player.apPlayFinished")
    }

    fun handleEvent(event: MPVEventObj) {
        val data = event.data
        when (event.eventId) {
            MpvEvent.logMessage.value -> if (data is MPVEventData) {
                Log.logger.log("[" + data.name + "] " + data.value, logLevel(data.level), logger, false)
            }
            MpvEvent.startFile.value -> {
                frameReady = false
                core.onFileStarted()
            }
            MpvEvent.fileLoaded.value -> {
                // Both values are read through getPtr inside the event handler. After destroy they
                // read 0.0.
                core.info.duration = Time(getDouble("duration"))
                core.info.position = Time(getDouble("time-pos"))
                core.onFileLoaded()
                // Playback is unpaused on load unless the pause-when-open setting is on.
                if (!PlayerSettings.INSTANCE.getBoolean(PlayerSettings.PrefKey.Companion.pauseWhenOpen, false)) {
                    setFlag("pause", false)
                }
            }
            // Reason 0 is the end of the file, 4 an error.
            MpvEvent.endFile.value -> when (data) {
                // Any other reason is ignored.
                0 -> endFile()
                4 -> core.showOpenError()
            }
            MpvEvent.tracksChanged.value -> {
                core.onTrackListChanged()
                core.broadcastAction("com.selrano.android.player.apTracklistChanged")
            }
            // A pause state change also arrives as a property change below, so the play button can
            // be notified twice.
            MpvEvent.pause.value, MpvEvent.unpause.value -> core.notifyOption(PlayerCore.NotifyOption.playButton)
            MpvEvent.videoReconfig.value -> {
                // dwidth and dheight are the display size after aspect correction, not the coded
                // size.
                val width = getLong("dwidth").toInt()
                val height = getLong("dheight").toInt()
                // mpv reports 0x0 while no frame is decoded yet.
                if (width > 0 && height > 0) {
                    core.info.videoWidth = width
                    core.info.videoHeight = height
                    frameReady = true
                    core.onVideoReconfig()
                }
            }
            MpvEvent.playbackRestart.value -> core.onPlaybackRestart()
            MpvEvent.propertyChange.value -> if (data is MPVEventData) {
                // For eof-reached, only a change to true counts.
                when (data.name) {
                    "pause" -> core.notifyOption(PlayerCore.NotifyOption.playButton)
                    "eof-reached" -> if (data.value == true) endFile()
                }
            }
        }
    }

    /**
     * mpv levels are 10 fatal, 20 error, 30 warn, 40 info, 50 v and up. For example, info (40)
     * logs as debug and v (50) as verbose.
     */
    private fun logLevel(mpvLevel: Int): Log.Level = when {
        mpvLevel <= 20 -> Log.Level.error
        mpvLevel <= 30 -> Log.Level.warning
        mpvLevel <= 40 -> Log.Level.debug
        else -> Log.Level.verbose
    }
}
