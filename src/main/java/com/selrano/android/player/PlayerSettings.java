/*
 * Keeps player settings in a private SharedPreferences file named "player", opened from
 * PlayerEnvironment's context when the class initializes. Callers use INSTANCE: typed getters read
 * a PrefKey's raw string and return the caller's default when nothing is stored, getColor renders
 * a stored int as an "r/g/b/a" string via SharedPrefsKt, and put writes by runtime type. DEFAULTS
 * pairs each predefined key with a starting value but is only handed out by getDefaults; no getter
 * falls back to it. The enums hold the int codes stored for choice settings, and PrefKey's
 * Companion hands out the shared key objects.
 */
package com.selrano.android.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PlayerSettings {

    /**
     * The only instance, since the constructor is private; every method works on the static PREFS
     * and DEFAULTS, so any holder of INSTANCE sees the same data.
     */
    public static final PlayerSettings INSTANCE = new PlayerSettings();

    /**
     * Opened during class initialization, so PlayerEnvironment.INSTANCE.getContext() must already
     * return a usable context before anything first touches PlayerSettings; if this throws, the
     * class fails to initialize and every later use of it fails too. MODE_PRIVATE keeps the file
     * to this app.
     */
    private static final SharedPreferences PREFS =
            PlayerEnvironment.INSTANCE.getContext().getSharedPreferences("player", Context.MODE_PRIVATE);

    /**
     * Keyed by PrefKey object identity, because PrefKey does not override equals or hashCode: a
     * key from PrefKey.Companion finds its entry, but a new PrefKey built with the same raw string
     * does not. Values are Boolean, Integer, Float or String, each a type that put accepts.
     */
    @NonNull
    private static final HashMap<PrefKey, Object> DEFAULTS = new HashMap<>();

    static {
        // Referencing PrefKey.Companion here first runs PrefKey's own static initialization, so
        // every key field is already set when it is used as a map key.
        DEFAULTS.put(PrefKey.Companion.getEnableCmdN(), false);
        DEFAULTS.put(PrefKey.Companion.getSoftVolume(), 100);
        DEFAULTS.put(PrefKey.Companion.getPauseWhenOpen(), false);
        DEFAULTS.put(PrefKey.Companion.getShowChapterPos(), false);
        DEFAULTS.put(PrefKey.Companion.getUseMediaKeys(), false);
        DEFAULTS.put(PrefKey.Companion.getUseAppleRemote(), false);
        DEFAULTS.put(PrefKey.Companion.getBlackOutMonitor(), false);
        DEFAULTS.put(PrefKey.Companion.getShowRemainingTime(), false);
        DEFAULTS.put(PrefKey.Companion.getAutoSwitchToMusicMode(), true);
        DEFAULTS.put(PrefKey.Companion.getMusicModeShowAlbumArt(), true);
        DEFAULTS.put(PrefKey.Companion.getVideoThreads(), 0);
        // frameDrop, enableCache and cachePauseInitial hold the strings "no", "yes" and "no", not
        // booleans, so they must be read with getString; SharedPreferences throws
        // ClassCastException when a stored value is read with a getter of another type.
        DEFAULTS.put(PrefKey.Companion.getFrameDrop(), "no");
        // Enum-backed settings store the enum's code field, not the constant:
        // HardwareDecoderMode.auto gives 1, whose getName is "auto", and it is read with getInt.
        DEFAULTS.put(PrefKey.Companion.getHardwareDecoder(), HardwareDecoderMode.auto.getCode());
        DEFAULTS.put(PrefKey.Companion.getAudioThreads(), 0);
        DEFAULTS.put(PrefKey.Companion.getAudioLanguage(), "");
        DEFAULTS.put(PrefKey.Companion.getMaxVolume(), 100);
        DEFAULTS.put(PrefKey.Companion.getSpdifAC3(), false);
        DEFAULTS.put(PrefKey.Companion.getSpdifDTS(), false);
        DEFAULTS.put(PrefKey.Companion.getSpdifDTSHD(), false);
        DEFAULTS.put(PrefKey.Companion.getAudioDevice(), "auto");
        DEFAULTS.put(PrefKey.Companion.getAudioDeviceDesc(), "Autoselect device");
        DEFAULTS.put(PrefKey.Companion.getIgnoreAssStyles(), false);
        // AssStyleMode.strip gives code 2, label "strip"; ignoreAssStyles above is a separate
        // boolean.
        DEFAULTS.put(PrefKey.Companion.getSubOverrideLevel(), AssStyleMode.strip.getCode());
        DEFAULTS.put(PrefKey.Companion.getSubTextFont(), "Arial");
        DEFAULTS.put(PrefKey.Companion.getSubTextSize(), 55);
        // Colors are packed ARGB ints: Color.WHITE is 0xFFFFFFFF, which getColor renders as
        // "1.0/1.0/1.0/1.0", and Color.TRANSPARENT on the next line is 0, rendered as
        // "0.0/0.0/0.0/0.0".
        DEFAULTS.put(PrefKey.Companion.getSubTextColor(), Color.WHITE);
        DEFAULTS.put(PrefKey.Companion.getSubBgColor(), Color.TRANSPARENT);
        DEFAULTS.put(PrefKey.Companion.getSubBold(), false);
        DEFAULTS.put(PrefKey.Companion.getSubItalic(), false);
        // Blur and spacing are Float values, read back with getFloat.
        DEFAULTS.put(PrefKey.Companion.getSubBlur(), 0.0f);
        DEFAULTS.put(PrefKey.Companion.getSubSpacing(), 0.0f);
        DEFAULTS.put(PrefKey.Companion.getSubBorderSize(), 3);
        DEFAULTS.put(PrefKey.Companion.getSubBorderColor(), Color.BLACK);
        DEFAULTS.put(PrefKey.Companion.getSubShadowSize(), 0);
        DEFAULTS.put(PrefKey.Companion.getSubShadowColor(), Color.TRANSPARENT);
        // Alignment uses SubAlign codes: center is 1 (horizontal name "center") and bottom, on the
        // next line, is 2 (vertical name "bottom").
        DEFAULTS.put(PrefKey.Companion.getSubAlignX(), SubAlign.center.getCode());
        DEFAULTS.put(PrefKey.Companion.getSubAlignY(), SubAlign.bottom.getCode());
        DEFAULTS.put(PrefKey.Companion.getSubMarginX(), 25);
        DEFAULTS.put(PrefKey.Companion.getSubMarginY(), 22);
        DEFAULTS.put(PrefKey.Companion.getSubPos(), 100);
        DEFAULTS.put(PrefKey.Companion.getSubLang(), "");
        DEFAULTS.put(PrefKey.Companion.getDisplayInLetterBox(), true);
        DEFAULTS.put(PrefKey.Companion.getSubScaleWithWindow(), true);
        DEFAULTS.put(PrefKey.Companion.getOpenSubUsername(), "");
        DEFAULTS.put(PrefKey.Companion.getAssrtToken(), "");
        DEFAULTS.put(PrefKey.Companion.getDefaultEncoding(), "auto");
        DEFAULTS.put(PrefKey.Companion.getEnableCache(), "yes");
        // Equals 100 × 1024 × 1024, held as an Integer, so it is read with getInt.
        DEFAULTS.put(PrefKey.Companion.getDefaultCacheSize(), 104857600 /* 100M */);
        DEFAULTS.put(PrefKey.Companion.getSecPrefech(), 15);
        DEFAULTS.put(PrefKey.Companion.getUserAgent(), "Playbox/1.0");
        // TransportProtocol.tcp gives code 1, name "tcp".
        DEFAULTS.put(PrefKey.Companion.getTransportRTSPThrough(), TransportProtocol.tcp.getCode());
        // Written with an f suffix so the map holds a Float, matching getFloat; a bare 5.0 would
        // put a Double here.
        DEFAULTS.put(PrefKey.Companion.getCachePauseWait(), 5.0f);
        DEFAULTS.put(PrefKey.Companion.getCachePauseInitial(), "no");
        DEFAULTS.put(PrefKey.Companion.getCurrentInputConfigName(), "Default");
        DEFAULTS.put(PrefKey.Companion.getEnableLogging(), false);
        // Stored as the level's value from Log.Level rather than as the enum itself.
        DEFAULTS.put(PrefKey.Companion.getLogLevel(), com.selrano.android.player.log.Log.Level.debug.getValue());
        // SeekType.relative gives code 0, so useExactSeek holds one of 0, 1 or 2 rather than a
        // boolean.
        DEFAULTS.put(PrefKey.Companion.getUseExactSeek(), SeekType.relative.getCode());
        DEFAULTS.put(PrefKey.Companion.getFollowGlobalSeekType(), false);
        DEFAULTS.put(PrefKey.Companion.getRelativeSeekAmountKey(), 3);
    }

    private PlayerSettings() {
        super();
    }

    /**
     * Fills in the omitted default: when the mask has bit value 2 set, i is replaced by 0 before
     * forwarding, e.g. mask 2 with i = 7 still calls getInt(key, 0); with mask 0 the passed i is
     * kept. Other mask bits and obj are not read.
     */
    public static /* synthetic */ int getInt$default(PlayerSettings receiver, PrefKey prefKey, int i, int i2, Object obj) {
        if ((i2 & 2) != 0) {
            i = 0;
        }
        return receiver.getInt(prefKey, i);
    }

    /**
     * Returns the stored int under key.getRawValue(), or defValue when nothing is stored; DEFAULTS
     * is not consulted, so a caller wanting the table's value must pass it. A null key throws at
     * the check before PREFS is read.
     */
    public final int getInt(@NonNull PrefKey key, int defValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return PREFS.getInt(key.getRawValue(), defValue);
    }

    /**
     * Same mask rule as getInt$default, substituting false for z.
     */
    public static /* synthetic */ boolean getBoolean$default(PlayerSettings receiver, PrefKey prefKey, boolean z, int i, Object obj) {
        if ((i & 2) != 0) {
            z = false;
        }
        return receiver.getBoolean(prefKey, z);
    }

    /**
     * Returns defValue when nothing is stored. There is no explicit null check here, so a null key
     * fails with NullPointerException at getRawValue.
     */
    public final boolean getBoolean(PrefKey key, boolean defValue) {
        return PREFS.getBoolean(key.getRawValue(), defValue);
    }

    /**
     * Returns null when the key has no stored value, otherwise the stored int turned by
     * SharedPrefsKt.getColor into red/green/blue/alpha fractions, e.g. a stored Color.BLACK
     * (0xFF000000) becomes "0.0/0.0/0.0/1.0". There is no fallback to DEFAULTS, so an unset
     * subTextColor gives null, not white.
     */
    @Nullable
    public final String getColor(@NonNull PrefKey key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        SharedPreferences ud = PREFS;
        Intrinsics.checkExpressionValueIsNotNull(ud, "ud");
        return SharedPrefsKt.getColor(ud, key.getRawValue());
    }

    /**
     * Same mask rule, substituting null for str, so getString can return null when nothing is
     * stored.
     */
    public static /* synthetic */ String getString$default(PlayerSettings receiver, PrefKey prefKey, String str, int i, Object obj) {
        if ((i & 2) != 0) {
            str = null;
        }
        return receiver.getString(prefKey, str);
    }

    /**
     * Returns the stored string or defValue, which may be null; like getBoolean it does not check
     * key for null up front.
     */
    public final String getString(PrefKey key, String defValue) {
        return PREFS.getString(key.getRawValue(), defValue);
    }

    /**
     * Same mask rule, substituting 0.0f for f.
     */
    public static /* synthetic */ float getFloat$default(PlayerSettings receiver, PrefKey prefKey, float f, int i, Object obj) {
        if ((i & 2) != 0) {
            f = 0.0f;
        }
        return receiver.getFloat(prefKey, f);
    }

    /**
     * Also reads values that put received as a Double and narrowed to float.
     */
    public final float getFloat(@NonNull PrefKey key, float defValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return PREFS.getFloat(key.getRawValue(), defValue);
    }

    /**
     * Arguments come value first, then key. The branch follows the runtime type of value: Integer,
     * Float, String and Boolean go to the matching putter, a Double is narrowed to float, and any
     * other type, such as Long, returns without writing. Each call opens its own editor and
     * commits one key.
     */
    public final void put(@NonNull Object value, @NonNull PrefKey key) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        Intrinsics.checkParameterIsNotNull(key, "key");
        SharedPreferences.Editor editor;
        if (value instanceof Integer) {
            editor = PREFS.edit().putInt(key.getRawValue(), (Integer) value);
        } else if (value instanceof Float) {
            editor = PREFS.edit().putFloat(key.getRawValue(), (float) value);
        } else if (value instanceof String) {
            editor = PREFS.edit().putString(key.getRawValue(), (String) value);
        } else if (value instanceof Boolean) {
            editor = PREFS.edit().putBoolean(key.getRawValue(), (Boolean) value);
        } else if (value instanceof Double) {
            // Narrowing loses precision: 0.1 is stored as 0.1f, which widens back to about
            // 0.10000000149, and values beyond float range become infinity. Such keys must be read
            // with getFloat.
            editor = PREFS.edit().putFloat(key.getRawValue(), (float)(double) value);
        } else {
            // Unsupported value types are ignored.
            return;
        }
        // apply updates the in-memory preferences at once, so later getters in this process see
        // the value, and writes to disk in the background without reporting failure.
        editor.apply();
    }

    /**
     * Returns the shared map itself, not a copy, so a change made by one caller is seen by every
     * other caller.
     */
    @NonNull
    public final HashMap<PrefKey, Object> getDefaults() {
        return DEFAULTS;
    }

    /**
     * Stored as its code (top 0, center 1, bottom 2), with the same three constants serving both
     * axes: getHorizontalName reads top as "left" and bottom as "right", getVerticalName keeps
     * "top" and "bottom", and center is "center" on both.
     */
    public enum SubAlign {
        top(0),
        center(1),
        bottom(2);

        private final int code;

        SubAlign(int code) {
            this.code = code;
        }

        public final int getCode() {
            return code;
        }

        @NonNull
        public final String getHorizontalName() {
            String name;
            switch (this) {
                case top:
                    name = "left";
                    break;
                case center:
                    name = "center";
                    break;
                case bottom:
                    name = "right";
                    break;
                default:
                    // Reached only if a constant is added without a case here; it then throws at
                    // runtime, not at compile time. The same holds for the other name switches
                    // below.
                    throw new NoWhenBranchMatchedException();
            }
            return name;
        }

        @NonNull
        public final String getVerticalName() {
            String name;
            switch (this) {
                case top:
                    name = "top";
                    break;
                case center:
                    name = "center";
                    break;
                case bottom:
                    name = "bottom";
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return name;
        }
    }

    /**
     * Codes 0 to 2 are what useExactSeek stores; unlike the other enums it has no string form
     * here.
     */
    public enum SeekType {
        relative(0),
        exact(1),
        auto(2);

        private final int code;

        SeekType(int code) {
            this.code = code;
        }

        public final int getCode() {
            return code;
        }
    }

    /**
     * The code field, not the ordinal, is what DEFAULTS stores, so stored values keep their
     * meaning if constants are reordered as long as codes stay fixed. getName gives the string for
     * each: disabled is "no", autoCopy is "auto-copy".
     */
    public enum HardwareDecoderMode {
        disabled(0),
        auto(1),
        autoCopy(2);

        @NonNull
        public final String getName() {
            String name;
            switch (this) {
                case disabled:
                    name = "no";
                    break;
                case auto:
                    name = "auto";
                    break;
                case autoCopy:
                    name = "auto-copy";
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return name;
        }

        private final int code;

        HardwareDecoderMode(int code) {
            this.code = code;
        }

        public final int getCode() {
            return code;
        }
    }

    /**
     * Codes run from lavf 0 to http 3; getName returns each constant's own name, and tcp (1) is
     * the default for transportRTSPThrough.
     */
    public enum TransportProtocol {
        lavf(0),
        tcp(1),
        udp(2),
        http(3);

        @NonNull
        public final String getName() {
            String name;
            switch (this) {
                case lavf:
                    name = "lavf";
                    break;
                case tcp:
                    name = "tcp";
                    break;
                case udp:
                    name = "udp";
                    break;
                case http:
                    name = "http";
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return name;
        }

        private final int code;

        TransportProtocol(int code) {
            this.code = code;
        }

        public final int getCode() {
            return code;
        }
    }

    /**
     * getLabel returns each constant's own name; strip (code 2) is the default for
     * subOverrideLevel.
     */
    public enum AssStyleMode {
        yes(0),
        force(1),
        strip(2);

        @NonNull
        public final String getLabel() {
            String name;
            switch (this) {
                case yes:
                    name = "yes";
                    break;
                case force:
                    name = "force";
                    break;
                case strip:
                    name = "strip";
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return name;
        }

        private final int code;

        AssStyleMode(int code) {
            this.code = code;
        }

        public final int getCode() {
            return code;
        }
    }

    /**
     * Wraps the raw preference name that every read and write uses. equals and hashCode are not
     * overridden, so two keys are equal only if they are the same object. The predefined keys are
     * private and reached only through Companion; keys made with the public constructor share
     * storage by raw string but not DEFAULTS entries.
     */
    public static class PrefKey {

        @NonNull
        private final String rawValue;

        /**
         * Rejects a null name at construction, so getRawValue never returns null.
         */
        public PrefKey(@NonNull String rawValue) {
            Intrinsics.checkParameterIsNotNull(rawValue, "rawValue");
            this.rawValue = rawValue;
        }

        @NonNull
        public final String getRawValue() {
            return rawValue;
        }

        /**
         * Stateless holder of one getter per predefined key; each returns the same shared PrefKey
         * on every call, which DEFAULTS lookups rely on.
         */
        public static final class KeyAccessors {

            private KeyAccessors() {
            }

            /**
             * The only constructor reachable from outside; Companion below passes null for the
             * marker, which is not read.
             */
            public KeyAccessors(DefaultConstructorMarker marker) {
                this();
            }

            @NonNull
            public final PrefKey getEnableCmdN() {
                return PrefKey.ENABLE_CMD_N;
            }

            @NonNull
            public final PrefKey getSoftVolume() {
                return PrefKey.SOFT_VOLUME;
            }

            @NonNull
            public final PrefKey getPauseWhenOpen() {
                return PrefKey.PAUSE_WHEN_OPEN;
            }

            @NonNull
            public final PrefKey getBlackOutMonitor() {
                return PrefKey.BLACK_OUT_MONITOR;
            }

            @NonNull
            public final PrefKey getShowChapterPos() {
                return PrefKey.SHOW_CHAPTER_POS;
            }

            @NonNull
            public final PrefKey getAutoSwitchToMusicMode() {
                return PrefKey.AUTO_SWITCH_TO_MUSIC_MODE;
            }

            @NonNull
            public final PrefKey getMusicModeShowAlbumArt() {
                return PrefKey.MUSIC_MODE_SHOW_ALBUM_ART;
            }

            @NonNull
            public final PrefKey getVideoThreads() {
                return PrefKey.VIDEO_THREADS;
            }

            @NonNull
            public final PrefKey getHardwareDecoder() {
                return PrefKey.HARDWARE_DECODER;
            }

            @NonNull
            public final PrefKey getFrameDrop() {
                return PrefKey.FRAME_DROP;
            }

            @NonNull
            public final PrefKey getAudioThreads() {
                return PrefKey.AUDIO_THREADS;
            }

            @NonNull
            public final PrefKey getAudioLanguage() {
                return AUDIO_LANGUAGE;
            }

            @NonNull
            public final PrefKey getMaxVolume() {
                return MAX_VOLUME;
            }

            @NonNull
            public final PrefKey getSpdifAC3() {
                return PrefKey.SPDIF_AC3;
            }

            @NonNull
            public final PrefKey getSpdifDTS() {
                return PrefKey.SPDIF_DTS;
            }

            @NonNull
            public final PrefKey getSpdifDTSHD() {
                return PrefKey.SPDIF_DTSHD;
            }

            @NonNull
            public final PrefKey getAudioDevice() {
                return PrefKey.AUDIO_DEVICE;
            }

            @NonNull
            public final PrefKey getAudioDeviceDesc() {
                return PrefKey.AUDIO_DEVICE_DESC;
            }

            @NonNull
            public final PrefKey getIgnoreAssStyles() {
                return PrefKey.IGNORE_ASS_STYLES;
            }

            @NonNull
            public final PrefKey getSubOverrideLevel() {
                return PrefKey.SUB_OVERRIDE_LEVEL;
            }

            @NonNull
            public final PrefKey getSubTextFont() {
                return PrefKey.SUB_TEXT_FONT;
            }

            @NonNull
            public final PrefKey getSubTextSize() {
                return PrefKey.SUB_TEXT_SIZE;
            }

            @NonNull
            public final PrefKey getSubTextColor() {
                return PrefKey.SUB_TEXT_COLOR;
            }

            @NonNull
            public final PrefKey getSubBgColor() {
                return PrefKey.SUB_BG_COLOR;
            }

            @NonNull
            public final PrefKey getSubBold() {
                return PrefKey.SUB_BOLD;
            }

            @NonNull
            public final PrefKey getSubItalic() {
                return PrefKey.SUB_ITALIC;
            }

            @NonNull
            public final PrefKey getSubBlur() {
                return PrefKey.SUB_BLUR;
            }

            @NonNull
            public final PrefKey getSubSpacing() {
                return PrefKey.SUB_SPACING;
            }

            @NonNull
            public final PrefKey getSubBorderSize() {
                return PrefKey.SUB_BORDER_SIZE;
            }

            @NonNull
            public final PrefKey getSubBorderColor() {
                return PrefKey.SUB_BORDER_COLOR;
            }

            @NonNull
            public final PrefKey getSubShadowSize() {
                return PrefKey.SUB_SHADOW_SIZE;
            }

            @NonNull
            public final PrefKey getSubShadowColor() {
                return PrefKey.SUB_SHADOW_COLOR;
            }

            @NonNull
            public final PrefKey getSubAlignX() {
                return PrefKey.SUB_ALIGN_X;
            }

            @NonNull
            public final PrefKey getSubAlignY() {
                return PrefKey.SUB_ALIGN_Y;
            }

            @NonNull
            public final PrefKey getSubMarginX() {
                return PrefKey.SUB_MARGIN_X;
            }

            @NonNull
            public final PrefKey getSubMarginY() {
                return PrefKey.SUB_MARGIN_Y;
            }

            @NonNull
            public final PrefKey getSubPos() {
                return PrefKey.SUB_POS;
            }

            @NonNull
            public final PrefKey getSubLang() {
                return PrefKey.SUB_LANG;
            }

            @NonNull
            public final PrefKey getDisplayInLetterBox() {
                return DISPLAY_IN_LETTER_BOX;
            }

            @NonNull
            public final PrefKey getSubScaleWithWindow() {
                return SUB_SCALE_WITH_WINDOW;
            }

            @NonNull
            public final PrefKey getOpenSubUsername() {
                return OPEN_SUB_USERNAME;
            }

            @NonNull
            public final PrefKey getAssrtToken() {
                return ASSRT_TOKEN;
            }

            @NonNull
            public final PrefKey getDefaultEncoding() {
                return DEFAULT_ENCODING;
            }

            @NonNull
            public final PrefKey getEnableCache() {
                return ENABLE_CACHE;
            }

            @NonNull
            public final PrefKey getDefaultCacheSize() {
                return DEFAULT_CACHE_SIZE;
            }

            @NonNull
            public final PrefKey getSecPrefech() {
                return SEC_PREFECH;
            }

            @NonNull
            public final PrefKey getUserAgent() {
                return USER_AGENT;
            }

            @NonNull
            public final PrefKey getTransportRTSPThrough() {
                return TRANSPORT_RTSP_THROUGH;
            }

            @NonNull
            public final PrefKey getCachePauseWait() {
                return CACHE_PAUSE_WAIT;
            }

            @NonNull
            public final PrefKey getCachePauseInitial() {
                return CACHE_PAUSE_INITIAL;
            }

            @NonNull
            public final PrefKey getUseExactSeek() {
                return USE_EXACT_SEEK;
            }

            @NonNull
            public final PrefKey getRelativeSeekAmountKey() {
                return RELATIVE_SEEK_AMOUNT;
            }

            @NonNull
            public final PrefKey getShowRemainingTime() {
                return SHOW_REMAINING_TIME;
            }

            @NonNull
            public final PrefKey getFollowGlobalSeekType() {
                return FOLLOW_GLOBAL_SEEK_TYPE;
            }

            @NonNull
            public final PrefKey getUseMediaKeys() {
                return USE_MEDIA_KEYS;
            }

            @NonNull
            public final PrefKey getUseAppleRemote() {
                return USE_APPLE_REMOTE;
            }

            @NonNull
            public final PrefKey getCurrentInputConfigName() {
                return CURRENT_INPUT_CONFIG_NAME;
            }

            @NonNull
            public final PrefKey getEnableLogging() {
                return ENABLE_LOGGING;
            }

            @NonNull
            public final PrefKey getLogLevel() {
                return LOG_LEVEL;
            }
        }

        /**
         * Declared before the key fields, which does no harm because the getters read those fields
         * at call time, after PrefKey's static initialization has finished.
         */
        public static final KeyAccessors Companion = new KeyAccessors(null);

        /**
         * The strings in these constructors are the names under which values sit in the "player"
         * file; renaming a field changes nothing stored, but changing a string leaves values saved
         * under the old name unread.
         */
        private static final PrefKey ENABLE_CMD_N = new PrefKey("enableCmdN");

        private static final PrefKey SOFT_VOLUME = new PrefKey("softVolume");

        private static final PrefKey PAUSE_WHEN_OPEN = new PrefKey("pauseWhenOpen");

        private static final PrefKey BLACK_OUT_MONITOR = new PrefKey("blackOutMonitor");

        private static final PrefKey SHOW_CHAPTER_POS = new PrefKey("showChapterPos");

        private static final PrefKey AUTO_SWITCH_TO_MUSIC_MODE = new PrefKey("autoSwitchToMusicMode");

        private static final PrefKey MUSIC_MODE_SHOW_ALBUM_ART = new PrefKey("musicModeShowAlbumArt");

        private static final PrefKey VIDEO_THREADS = new PrefKey("videoThreads");

        private static final PrefKey HARDWARE_DECODER = new PrefKey("hardwareDecoder");

        private static final PrefKey FRAME_DROP = new PrefKey("frameDrop");

        private static final PrefKey AUDIO_THREADS = new PrefKey("audioThreads");

        private static final PrefKey AUDIO_LANGUAGE = new PrefKey("audioLanguage");

        private static final PrefKey MAX_VOLUME = new PrefKey("maxVolume");

        private static final PrefKey SPDIF_AC3 = new PrefKey("spdifAC3");

        private static final PrefKey SPDIF_DTS = new PrefKey("spdifDTS");

        private static final PrefKey SPDIF_DTSHD = new PrefKey("spdifDTSHD");

        private static final PrefKey AUDIO_DEVICE = new PrefKey("audioDevice");

        private static final PrefKey AUDIO_DEVICE_DESC = new PrefKey("audioDeviceDesc");

        private static final PrefKey IGNORE_ASS_STYLES = new PrefKey("ignoreAssStyles");

        private static final PrefKey SUB_OVERRIDE_LEVEL = new PrefKey("subOverrideLevel");

        private static final PrefKey SUB_TEXT_FONT = new PrefKey("subTextFont");

        private static final PrefKey SUB_TEXT_SIZE = new PrefKey("subTextSize");

        private static final PrefKey SUB_TEXT_COLOR = new PrefKey("subTextColor");

        private static final PrefKey SUB_BG_COLOR = new PrefKey("subBgColor");

        private static final PrefKey SUB_BOLD = new PrefKey("subBold");

        private static final PrefKey SUB_ITALIC = new PrefKey("subItalic");

        private static final PrefKey SUB_BLUR = new PrefKey("subBlur");

        private static final PrefKey SUB_SPACING = new PrefKey("subSpacing");

        private static final PrefKey SUB_BORDER_SIZE = new PrefKey("subBorderSize");

        private static final PrefKey SUB_BORDER_COLOR = new PrefKey("subBorderColor");

        private static final PrefKey SUB_SHADOW_SIZE = new PrefKey("subShadowSize");

        private static final PrefKey SUB_SHADOW_COLOR = new PrefKey("subShadowColor");

        private static final PrefKey SUB_ALIGN_X = new PrefKey("subAlignX");

        private static final PrefKey SUB_ALIGN_Y = new PrefKey("subAlignY");

        private static final PrefKey SUB_MARGIN_X = new PrefKey("subMarginX");

        private static final PrefKey SUB_MARGIN_Y = new PrefKey("subMarginY");

        private static final PrefKey SUB_POS = new PrefKey("subPos");

        private static final PrefKey SUB_LANG = new PrefKey("subLang");

        private static final PrefKey DISPLAY_IN_LETTER_BOX = new PrefKey("displayInLetterBox");

        private static final PrefKey SUB_SCALE_WITH_WINDOW = new PrefKey("subScaleWithWindow");

        private static final PrefKey OPEN_SUB_USERNAME = new PrefKey("openSubUsername");

        private static final PrefKey ASSRT_TOKEN = new PrefKey("assrtToken");

        private static final PrefKey DEFAULT_ENCODING = new PrefKey("defaultEncoding");

        private static final PrefKey ENABLE_CACHE = new PrefKey("enableCache");

        private static final PrefKey DEFAULT_CACHE_SIZE = new PrefKey("defaultCacheSize");

        private static final PrefKey SEC_PREFECH = new PrefKey("secPrefech");

        private static final PrefKey USER_AGENT = new PrefKey("userAgent");

        private static final PrefKey TRANSPORT_RTSP_THROUGH = new PrefKey("transportRTSPThrough");

        private static final PrefKey CACHE_PAUSE_WAIT = new PrefKey("cachePauseWait");

        private static final PrefKey CACHE_PAUSE_INITIAL = new PrefKey("cachePauseInitial");

        private static final PrefKey USE_EXACT_SEEK = new PrefKey("useExactSeek");

        private static final PrefKey RELATIVE_SEEK_AMOUNT = new PrefKey("relativeSeekAmount");

        private static final PrefKey SHOW_REMAINING_TIME = new PrefKey("showRemainingTime");

        /**
         * Raw names need not match field names: this key is stored as
         * "followGlobalSeekTypeWhenAdjustSlider".
         */
        private static final PrefKey FOLLOW_GLOBAL_SEEK_TYPE = new PrefKey("followGlobalSeekTypeWhenAdjustSlider");

        private static final PrefKey USE_MEDIA_KEYS = new PrefKey("useMediaKeys");

        private static final PrefKey USE_APPLE_REMOTE = new PrefKey("useAppleRemote");

        private static final PrefKey CURRENT_INPUT_CONFIG_NAME = new PrefKey("currentInputConfigName");

        private static final PrefKey ENABLE_LOGGING = new PrefKey("enableLogging");

        private static final PrefKey LOG_LEVEL = new PrefKey("logLevel");
    }
}
