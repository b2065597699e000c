/*
 * Builds mpv property names of the form track-list/N/field for the track at index N of the track
 * list. A single shared instance is exposed through instance, and the constructor is private.
 */
package com.selrano.android.player;

public final class TrackPropertyKeys {
    private TrackPropertyKeys() {}

    public static final TrackPropertyKeys instance = new TrackPropertyKeys();

    /**
     * The argument is the position in the list, not the track id: idKey(0) gives track-list/0/id,
     * whose value is that entry's id. No range check is made, so -1 gives track-list/-1/id.
     */
    public String idKey(int position) { return "track-list/" + position + "/id"; }
    public String typeKey(int position) { return "track-list/" + position + "/type"; }
    public String langKey(int position) { return "track-list/" + position + "/lang"; }
    public String codecKey(int position) { return "track-list/" + position + "/codec"; }
    public String srcIdKey(int position) { return "track-list/" + position + "/src-id"; }
    public String titleKey(int position) { return "track-list/" + position + "/title"; }
    public String externalFilenameKey(int position) { return "track-list/" + position + "/external-filename"; }
    public String selectedKey(int position) { return "track-list/" + position + "/selected"; }
    public String decoderDescKey(int position) { return "track-list/" + position + "/decoder-desc"; }
    public String demuxChannelsKey(int position) { return "track-list/" + position + "/demux-channels"; }
    public String demuxChannelCountKey(int position) { return "track-list/" + position + "/demux-channel-count"; }
    /**
     * The demux-prefixed keys name values read from the stream itself, matching the sample rate,
     * width, height and fps setters of TrackInfo.
     */
    public String demuxSampleRateKey(int position) { return "track-list/" + position + "/demux-samplerate"; }
    public String demuxWidthKey(int position) { return "track-list/" + position + "/demux-w"; }
    public String demuxHeightKey(int position) { return "track-list/" + position + "/demux-h"; }
    public String demuxFpsKey(int position) { return "track-list/" + position + "/demux-fps"; }
    public String albumArtKey(int position) { return "track-list/" + position + "/albumart"; }
    public String defaultKey(int position) { return "track-list/" + position + "/default"; }
    public String forcedKey(int position) { return "track-list/" + position + "/forced"; }
    public String externalKey(int position) { return "track-list/" + position + "/external"; }
}
