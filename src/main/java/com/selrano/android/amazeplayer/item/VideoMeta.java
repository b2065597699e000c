/*
 * Holds what the player remembers about one video: its id, pixel size, duration, playback progress
 * and chosen subtitle and audio tracks. The factory loads a stored record by id from PlayerDao.
 * LocalFileItem creates and inserts new records when a probe succeeds, and items keep the loaded
 * object as their meta.
 */
package com.selrano.android.amazeplayer.item;

import android.graphics.Point;

import com.selrano.android.amazeplayer.database.PlayerDao;

import org.jetbrains.annotations.NotNull;

/**
 * <p>Meta information about a video item.</p>
 *
 */
public final class VideoMeta {

    public static final class VideoMetaFactory {
        private VideoMetaFactory() {
        }

        /**
         * Callers treat a null result as no stored record; LocalFileItem then probes the file,
         * while the other items keep null meta.
         */
        public final VideoMeta fromId(final String id) {
            return PlayerDao.instance.findVideo(id);
        }
    }

    /**
     * The only instance, since the constructor is private.
     */
    public static final VideoMetaFactory factory = new VideoMetaFactory();

    @NotNull
    private String videoId;
    private int width;
    private int height;
    private double duration;
    private double progress;
    private String subtitleTrack;
    private String audioTrack;

    /**
     * The subtitle and audio tracks start null and are set afterwards; progress and duration use
     * the same units the caller stores.
     */
    public VideoMeta(@NotNull final String vId,
                     final int width,
                     final int height,
                     final double progress,
                     final double duration) {
        super();

        this.videoId = vId;
        this.width = width;
        this.height = height;
        this.progress = progress;
        this.duration = duration;
    }

    public final Point getSize() {
        // A new Point is built on every call, so changing it does not change this record; use
        // setSize instead.
        return new Point(this.width, this.height);
    }

    public final void setDuration(final double value) {
        this.duration = value;
    }

    /**
     * Copies x and y into width and height; the Point itself is not kept.
     */
    public final void setSize(@NotNull final Point value) {
        this.width = value.x;
        this.height = value.y;
    }

    public void setAudioTrack(final String value) {
        this.audioTrack = value;
    }

    public String getAudioTrack() {
        return this.audioTrack;
    }

    public void setProgress(final double value) {
        this.progress = value;
    }

    public double getDuration() {
        return this.duration;
    }

    public int getHeight() {
        return this.height;
    }

    @NotNull
    public String getVideoId() {
        return this.videoId;
    }

    public double getProgress() {
        return this.progress;
    }

    public String getSubtitleTrack() {
        return this.subtitleTrack;
    }

    public int getWidth() {
        return this.width;
    }

    public void setSubtitleTrack(final String value) {
        this.subtitleTrack = value;
    }

}
