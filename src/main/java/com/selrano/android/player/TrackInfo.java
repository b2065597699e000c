/*
 * Describes one media track: an id, a kind, flags and optional metadata such as title, language,
 * codec text, size, frame rate and sample rate. buildDescription turns the metadata into a
 * readable label. getSummary puts the display id in front of that label and falls back to Unknown
 * when it is empty. Companion supplies id-0 placeholder tracks titled None for audio and
 * subtitles.
 */
package com.selrano.android.player;

import com.selrano.android.player.language.LanguageSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class TrackInfo {

    private final int id;
    public final int getId() { return this.id; }

    private final TrackType type;
    public final TrackType getType() { return this.type; }

    private boolean selected;

    private boolean forced;
    public final boolean isForced() { return this.forced; }

    private String title;

    private String externalFilename;

    private String language;

    private String codecDescription;

    private Integer width;

    private Integer height;

    private Double fps;

    private Integer sampleRate;

    private boolean albumArt;
    public final boolean isAlbumArt() { return this.albumArt; }
    public final void setAlbumArt(boolean z) { this.albumArt = z; }

    /**
     * Example: id 3 gives #3.
     */
    public final String getDisplayId() { return "#" + this.id; }

    /**
     * Only the id, kind and forced flag are kept from the arguments; album art is recorded through
     * setAlbumArt.
     */
    public TrackInfo(int trackId, TrackType trackType, boolean albumart, boolean defaultFlag, boolean external, boolean forced) {
        this.id = trackId;

        this.type = trackType;

        this.forced = forced;
    }

    public static final Companion Companion = new Companion();

    static {
        // A second-subtitle track is built once at class load; the instance is not kept.
        new TrackInfo(0, TrackType.secondSub, false, false, false, false);
    }

    public static final class Companion {
        /**
         * Placeholder with id 0 and title None. Its description is just None, so getSummary gives
         * #0 None.
         */
        public final TrackInfo createNoneAudioTrack() {
            TrackInfo info = new TrackInfo(0, TrackType.audio, false, false, false, false);
            info.setTitle("None");
            return info;
        }

        public final TrackInfo createNoneSubTrack() {
            TrackInfo info = new TrackInfo(0, TrackType.sub, false, false, false, false);
            info.setTitle("None");
            return info;
        }

        private Companion() {
        }
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final String getExternalFilename() {
        return this.externalFilename;
    }

    public final void setExternalFilename(String str) {
        this.externalFilename = str;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean z) {
        this.selected = z;
    }

    public final void setLanguage(String str) {
        this.language = str;
    }

    public final void setCodecDescription(String str) {
        this.codecDescription = str;
    }

    public final void setCodec(String str) {
    }

    public final void setWidth(Integer num) {
        this.width = num;
    }

    public final void setHeight(Integer num) {
        this.height = num;
    }

    public final void setSrcId(Integer num) {
    }

    public final void setFps(Double d) {
        this.fps = d;
    }

    public final void setSampleRate(Integer num) {
        this.sampleRate = num;
    }

    public final void setDemuxChannels(String str) {
    }

    public final void setDemuxChannelCount(Integer num) {
    }

    public enum TrackType {
        audio("audio"), video("video"), sub("sub"), secondSub("secondSub");


        TrackType(String str) {
        }
    }

    /**
     * Joins up to three non-empty parts with single spaces: the language name, the title, then a
     * comma-separated list of codec and kind-specific details. Example: an audio track with title
     * Commentary, codec text aac (LC) and sample rate 48000 gives Commentary followed by aac and
     * the rounded kHz value. A language of und, or one missing from the LanguageSupport
     * dictionary, adds nothing.
     */
    public final String buildDescription() {
        String title = this.title;
        String str = "";
        if (title == null) {
            title = "";
        }
        String language = this.language;
        if (language != null && !kotlin.jvm.internal.Intrinsics.areEqual((Object) language, (Object) "und")) {
            // Only a dictionary hit is shown; the raw language code itself is never used.
            String name = (String) LanguageSupport.Companion.getDictionary().get(language);
            if (name != null) {
                str = name;
            }
        }
        List arrayList = new ArrayList();
        String str2 = this.codecDescription;
        if (str2 != null) {
            // Keeps the text before the first opening parenthesis with every space removed, so
            // h264 (High) becomes h264.
            List list = kotlin.text.StringsKt.split(str2, new String[]{"("}, false, 0);
            if (list != null) {
                String first = (String) kotlin.collections.CollectionsKt.firstOrNull(list);
                if (first != null) {
                    String codec = kotlin.text.StringsKt.replace(first, " ", "", false);
                    if (codec != null) {
                        arrayList.add(codec);
                    }
                }
            }
        }
        switch (this.type) {
            case video:
                // Size needs both dimensions; with only one known, no size is shown.
                if (this.width != null && this.height != null) {
                    arrayList.add(this.width + "x" + this.height);
                }
                if (this.fps != null) {
                    arrayList.add(PlayerUtilsKt.roundToThousandths(this.fps.doubleValue()) + "fps");
                    break;
                }
                break;
            case audio:
                if (this.sampleRate != null) {
                    // Hertz are divided by 1000 before rounding, so 44100 becomes 44.1 and then
                    // gets the kHz suffix.
                    arrayList.add(PlayerUtilsKt.roundToThousandths(((double) this.sampleRate.intValue()) / ((double) 1000)) + "kHz");
                    break;
                }
                break;
            // Subtitle kinds get only the codec detail.
            default:
                break;
        }

        // A limit of -1 means nothing is cut, so the ellipsis argument is never applied.
        String[] strArr = new String[]{str, title, kotlin.collections.CollectionsKt.joinToString(arrayList, ", ", "", "", -1, "...", null)};
        Collection arrayList2 = new ArrayList();
        for (Object obj : strArr) {
            if (((String) obj).length() > 0) {
                arrayList2.add(obj);
            }
        }
        return kotlin.collections.CollectionsKt.joinToString(arrayList2, " ", "", "", -1, "...", null);
    }

    public final String getSummary() {
        String buildDescription = buildDescription();
        // An empty label becomes the padded text " Unknown ", so id 5 with no metadata yields #5
        // followed by two spaces, Unknown and a trailing space.
        if (buildDescription.length() <= 0) {
            buildDescription = null;
        }
        if (buildDescription == null) {
            buildDescription = " Unknown ";
        }

        return getDisplayId() + ' ' + buildDescription;
    }
}
