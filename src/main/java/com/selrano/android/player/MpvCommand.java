/*
 * Lists mpv input command names, mapping each constant with a Java-legal name to the exact string
 * mpv expects, with camelCase names standing for hyphenated ones, as revertSeek stands for
 * "revert-seek".
 */
package com.selrano.android.player;

public enum MpvCommand {
    /**
     * Some constants, such as ignore or seek, have a string equal to their name, but many do not,
     * so callers should use getCommand rather than name().
     */
    ignore("ignore"),
    seek("seek"),
    revertSeek("revert-seek"),
    frameStep("frame-step"),
    frameBackStep("frame-back-step"),
    set("set"),
    add("add"),
    cycle("cycle"),
    multiply("multiply"),
    screenshot("screenshot"),
    screenshotToFile("screenshot-to-file"),
    playlistNext("playlist-next"),
    playlistPrev("playlist-prev"),
    loadfile("loadfile"),
    loadlist("loadlist"),
    playlistClear("playlist-clear"),
    playlistRemove("playlist-remove"),
    playlistMove("playlist-move"),
    playlistShuffle("playlist-shuffle"),
    run("run"),
    quit("quit"),
    quitWatchLater("quit-watch-later"),
    subAdd("sub-add"),
    subRemove("sub-remove"),
    subReload("sub-reload"),
    subStep("sub-step"),
    subSeek("sub-seek"),
    printText("print-text"),
    showText("show-text"),
    expandText("expand-text"),
    showProgress("show-progress"),
    writeWatchLaterConfig("write-watch-later-config"),
    stop("stop"),
    mouse("mouse"),
    keypress("keypress"),
    keydown("keydown"),
    keyup("keyup"),
    audioAdd("audio-add"),
    audioRemove("audio-remove"),
    audioReload("audio-reload"),
    rescanExternalFiles("rescan-external-files"),
    af("af"),
    vf("vf"),
    cycleValues("cycle-values"),
    enableSection("enable-section"),
    disableSection("disable-section"),
    defineSection("define-section"),
    overlayAdd("overlay-add"),
    overlayRemove("overlay-remove"),
    scriptMessage("script-message"),
    scriptMessageTo("script-message-to"),
    scriptBinding("script-binding"),
    abLoop("ab-loop"),
    dropBuffers("drop-buffers"),
    screenshotRaw("screenshot-raw"),
    vfCommand("vf-command"),
    afCommand("af-command"),
    applyProfile("apply-profile"),
    loadScript("load-script");

    /**
     * This is the text mpv receives; it differs from name() whenever the command contains a
     * hyphen.
     */
    private final String command;

    MpvCommand(String command) {
        this.command = command;
    }

    /**
     * Returns the stored string unchanged, so playlistNext gives "playlist-next".
     */
    public final String getCommand() {
        return this.command;
    }
}
