/*
 * Lists mpv event kinds, each with an int id.
 */
package com.selrano.android.player;

public enum MpvEvent {
    none(0),
    shutdown(1),
    logMessage(2),
    getPropertyReply(3),
    setPropertyReply(4),
    commandReply(5),
    startFile(6),
    endFile(7),
    fileLoaded(8),
    tracksChanged(9),
    trackSwitched(10),
    idle(11),
    pause(12),
    unpause(13),
    tick(14),
    scriptInputDispatch(15),
    clientMessage(16),
    videoReconfig(17),
    audioReconfig(18),
    metadataUpdate(19),
    seek(20),
    playbackRestart(21),
    propertyChange(22),
    chapterChange(23),
    queueOverflow(24),
    hook(25);

    /**
     * Each id equals the constant's declaration position, from 0 for none to 25 for hook, so
     * inserting or reordering constants changes the ids.
     */
    private final int value;

    MpvEvent(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
