/*
 * Holds the playback state of one player in mutable fields: timing, video size and rotation, the
 * selected track ids, volume, speed, status flags, cache figures, the source URI and one track
 * list per kind. Most setters store the value as given, without range checks. getTrack turns a
 * selected id into the matching TrackInfo from those lists, and clampPosition pulls the position
 * back into the range from 0 to the duration. The getters hand out the stored Time objects, lists
 * and map themselves, so changes made through them alter this state directly.
 */
package com.selrano.android.player;

import android.net.Uri;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public final class PlaybackInfo {

    /**
     * getDurationCache returns this same map rather than a copy, so whatever is put through that
     * reference is visible to every later caller.
     */
    private HashMap<String, DurationAndProgress> durationCache = new HashMap<>();

    /**
     * Null until setDuration is called; clampPosition does nothing while either this or position
     * is null.
     */
    private Time duration;

    /**
     * Held by reference: clampPosition changes this Time in place with setSeconds, so a caller
     * that kept it from getPosition sees the clamped value.
     */
    private Time position;

    /**
     * Null until setVideoWidth is called, as is videoHeight below, so callers of the getters must
     * handle null.
     */
    private Integer videoWidth;

    private Integer videoHeight;

    private boolean idle;

    /**
     * Selected track ids for the four track kinds. Null means nothing of that kind is selected,
     * and getTrack then returns null. Both subtitle ids are looked up in subtitleTracks.
     */
    private Integer secondSubId;

    private Integer subId;

    private Integer audioId;

    private Integer videoId;

    private double volume;

    private boolean paused;

    private boolean visible;

    private boolean loaded;

    private int rotation;

    private boolean network;

    private double speed;

    /**
     * Stored and returned unchanged; the class gives no meaning or range to this or to
     * cacheBufferingState.
     */
    private int cacheSpeed;

    private int cacheBufferingState;

    private Uri uri;

    /**
     * getTrack searches this list for videoId. The getter returns the list itself, so tracks added
     * through it are found by later lookups.
     */
    private ArrayList<TrackInfo> videoTracks;

    private ArrayList<TrackInfo> audioTracks;

    private ArrayList<TrackInfo> subtitleTracks;

    public final void setAudioId(Integer num) {
        this.audioId = num;
    }

    public final void setSubId(Integer num) {
        this.subId = num;
    }

    public final void setVideoId(Integer num) {
        this.videoId = num;
    }

    public final void setSecondSubId(Integer num) {
        this.secondSubId = num;
    }

    public final void setDuration(Time time) {
        this.duration = time;
    }

    public final void setPosition(Time time) {
        this.position = time;
    }

    public final void setVisible(boolean z) {
        this.visible = z;
    }

    public final void setLoaded(boolean z) {
        this.loaded = z;
    }

    public final void setNetwork(boolean z) {
        this.network = z;
    }

    public final void setSpeed(double d) {
        this.speed = d;
    }

    public final void setVolume(double d) {
        this.volume = d;
    }

    public final void setCacheSpeed(int i) {
        this.cacheSpeed = i;
    }

    public final void setCacheBufferingState(int i) {
        this.cacheBufferingState = i;
    }

    public final void setIdle(boolean z) {
        this.idle = z;
    }

    public final void setPausedFlag(boolean z) {
        this.paused = z;
    }

    /**
     * Stores the URI first, then hands its path to PathUtils.parse only when the URI is non-null
     * and has a path; a null URI, or one whose getPath returns null, skips parsing.
     */
    public final void setUri(Uri uri) {
        this.uri = uri;
        Uri current = this.uri;
        if (current != null) {
            String path = current.getPath();
            if (path != null) {
                com.selrano.android.player.util.PathUtils.parse(path);
            }
        }
    }

    public final void setRotation(int i) {
        this.rotation = i;
    }

    public final void setVideoWidth(Integer num) {
        this.videoWidth = num;
    }

    public final void setVideoHeight(Integer num) {
        this.videoHeight = num;
    }

    public final void setSourcePath(String str) {
    }

    public final void setSourceUrl(URL url) {
    }

    public final void setDemuxerCacheDuration(double d) {
    }

    public final void setDemuxerCacheTime(double d) {
    }

    public final void setSeekTarget(double d) {
    }

    public final void setHardwareDecode(boolean z) {
    }

    public final void setCacheEnabled(boolean z) {
    }

    public final void setBufferSize(Integer num) {
    }

    public final void setCropHeight(Integer num) {
    }

    public final void setLooping(boolean z) {
    }

    public final void setKeepOpen(boolean z) {
    }

    public final void setAudioEnabled(boolean z) {
    }

    public final void setMuteOnStart(boolean z) {
    }

    public final void setPausedForCache(boolean z) {
    }

    public final void setSelectedIndex(int i) {
    }


    /**
     * Finds the track whose id equals the selected id for the given kind, scanning that kind's
     * list in order and returning the first match. Example: audioId 2 with audioTracks holding ids
     * 1 and 2 returns the second entry; audioId 3 returns null, as does any kind whose id is null.
     */
    public final TrackInfo getTrack(TrackInfo.TrackType trackType) {
        switch (trackType) {
            case video:
                if (this.videoId != null) {
                    for (TrackInfo trackInfo : this.videoTracks) {
                        Integer num = this.videoId;
                        if (num != null && trackInfo.getId() == num.intValue()) {
                            return trackInfo;
                        }
                    }
                    return null;
                }
                break;
            case audio:
                if (this.audioId != null) {
                    for (TrackInfo trackInfo : this.audioTracks) {
                        Integer num = this.audioId;
                        if (num != null && trackInfo.getId() == num.intValue()) {
                            return trackInfo;
                        }
                    }
                    return null;
                }
                break;
            // The main and secondary subtitle share subtitleTracks, so both ids resolve to the
            // same TrackInfo when they are equal.
            case sub:
                if (this.subId != null) {
                    for (TrackInfo trackInfo : this.subtitleTracks) {
                        Integer num = this.subId;
                        if (num != null && trackInfo.getId() == num.intValue()) {
                            return trackInfo;
                        }
                    }
                    return null;
                }
                break;
            case secondSub:
                if (this.secondSubId != null) {
                    for (TrackInfo trackInfo : this.subtitleTracks) {
                        Integer num = this.secondSubId;
                        if (num != null && trackInfo.getId() == num.intValue()) {
                            return trackInfo;
                        }
                    }
                    return null;
                }
                break;
            default:
                break;
        }
        // A kind not matched above, or one whose selected id is null, falls through to this null.
        return null;
    }

    public final double getVolume() {
        return this.volume;
    }

    public final double getSpeed() {
        return this.speed;
    }

    public final boolean getNetwork() {
        return this.network;
    }

    public final boolean getVisible() {
        return this.visible;
    }

    public final boolean getLoaded() {
        return this.loaded;
    }

    public final boolean getIdle() {
        return this.idle;
    }

    public final boolean getPaused() {
        return this.paused;
    }

    public final int getRotation() {
        return this.rotation;
    }

    public final Time getDuration() {
        return this.duration;
    }

    public final Time getPosition() {
        return this.position;
    }

    public final Integer getVideoWidth() {
        return this.videoWidth;
    }

    public final Integer getVideoHeight() {
        return this.videoHeight;
    }

    /**
     * Keeps position between 0 and duration by mutating the position Time in place, and does
     * nothing if either value is null. Example with a duration of 120 s: position -5 becomes 0,
     * 130 becomes 120, and 60 is left alone.
     */
    public final void clampPosition() {
        Time time2 = this.duration;
        if (time2 != null) {
            Time time = this.position;
            if (time != null) {
                if (time.getSeconds() < 0.0d) {
                    if (this.position != null) {
                        this.position.setSeconds(0.0d);
                    }
                }
                // Reads the same Time object the first check may have just reset, so a position
                // lifted to 0 is compared again against the duration.
                if (time.getSeconds() > time2.getSeconds()) {
                    if (this.position != null) {
                        this.position.setSeconds(time2.getSeconds());
                    }
                }
            }
        }
    }

    public final int getCacheSpeed() {
        return cacheSpeed;
    }

    public final int getCacheBufferingState() {
        return cacheBufferingState;
    }

    public final Uri getUri() {
        return this.uri;
    }

    public final HashMap<String, DurationAndProgress> getDurationCache() {
        return this.durationCache;
    }

    public final ArrayList<TrackInfo> getVideoTracks() {
        return this.videoTracks;
    }

    /**
     * Like the video list, the audio and subtitle lists are returned themselves, not copied;
     * getTrack searches whatever they hold.
     */
    public final ArrayList<TrackInfo> getAudioTracks() {
        return this.audioTracks;
    }

    public final ArrayList<TrackInfo> getSubtitleTracks() {
        return this.subtitleTracks;
    }

    /**
     * Starts idle, at volume 100 (mpv's own until it is set) and speed 1, with empty track lists,
     * so getTrack can iterate them before any tracks arrive.
     */
    public PlaybackInfo(PlayerCore playerCore) {
        this.idle = true;
        this.volume = 100.0D;
        this.speed = 1.0D;
        this.videoTracks = new ArrayList();
        this.audioTracks = new ArrayList();
        this.subtitleTracks = new ArrayList();
        new HashMap<>();
        new WeakReference(playerCore);
    }

    /**
     * Value pair of a duration and a progress, both nullable Doubles, whose equality and hash
     * depend on both fields.
     */
    public static final class DurationAndProgress {

        private Double progress;

        private Double duration;

        public final void setDuration(Double d) {
            this.duration = d;
        }

        @Override
        public String toString() {
            // Example: duration 12.5 and progress null give DurationAndProgress(duration=12.5,
            // progress=null).
            return "DurationAndProgress(duration=" + this.duration + ", progress=" + this.progress + ")";
        }

        @Override
        public int hashCode() {
            // Computes 31 times the hash of duration plus the hash of progress, with a null field
            // counting as 0. Both null gives 0, and equal objects always hash equally.
            Double d = this.duration;
            int hashCode = (d != null ? d.hashCode() : 0) * 31;
            Double d2 = this.progress;
            return hashCode + (d2 != null ? d2.hashCode() : 0);
        }

        @Override
        public boolean equals(Object obj) {
            // The same reference is equal at once; null or any other type is unequal.
            if (this != obj) {
                if (obj instanceof DurationAndProgress) {
                    DurationAndProgress durationAndProgress = (DurationAndProgress) obj;
                    // Compares each field with null-safe equality, so two nulls match. Non-null
                    // values compare by Double.equals, under which NaN equals NaN but 0.0 and -0.0
                    // differ.
                    if (!kotlin.jvm.internal.Intrinsics.areEqual((Object) this.duration, (Object) durationAndProgress.duration) || !kotlin.jvm.internal.Intrinsics.areEqual((Object) this.progress, (Object) durationAndProgress.progress)) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return true;
        }
    }
}
