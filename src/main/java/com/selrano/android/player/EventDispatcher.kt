package com.selrano.android.player

/**
 * Hands native events to the player whose handle they carry. Native code calls PlayerLib.postEvent
 * with a ready event, or PlayerLib.readEvents when mpv has queued events for a handle.
 */
class EventDispatcher private constructor() {

    /**
     * Events are routed by handle id alone. The same path serves native posts and the drain loop
     * below.
     */
    fun postEvent(id: Long, event: Any?) {
        PlayerRegistry.getInstance().dispatchEventForId(id, event)
    }

    /**
     * Drains the queue of the handle without waiting; the none event means the queue is empty.
     */
    fun readEvents(id: Long) {
        while (true) {
            // A timeout of 0 asks mpv not to wait, so the loop ends as soon as the queue is empty
            // or a null comes back.
            val event = PlayerLib.wait_event(id, 0) ?: return
            if (event.eventId == MpvEvent.none.value) return
            postEvent(id, event)
        }
    }

    /**
     * Called after a native player is destroyed: drops the players whose handle is gone.
     */
    fun release() {
        PlayerRegistry.getInstance().removeStalePlayers()
    }

    companion object {
        /**
         * The constructor is private, so this is the only dispatcher.
         */
        val instance = EventDispatcher()
    }
}
