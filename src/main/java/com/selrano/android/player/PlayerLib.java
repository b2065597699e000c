/*
 * Declares the static JNI entry points of the native player library loaded as player4j. Each
 * per-player method takes a long ptr naming a native player, and create returns a long. A player
 * is initialized, given a Surface, configured through option and property setters, driven by
 * string-array commands, polled with wait_event and ended with destroy; error_string turns a
 * status int into text. The probe methods need only a file path.
 */
package com.selrano.android.player;

import android.graphics.Bitmap;
import android.view.Surface;

import com.selrano.android.player.stream.IMediaDataSource;

public class PlayerLib {
    protected static native long prepare();

    static {
        for (String lib : new String[] {
            "player4j"
        }) {
            System.loadLibrary(lib);
        }
        prepare();
    }

    protected static native long create();

    protected static native int initialize(
        long ptr);

    protected static native void attach_surface(
        long ptr, Surface surface);

    protected static native void detach_surface(
        long ptr);

    protected static native void destroy(
        long ptr);

    protected static native void register_custom_stream(
        long ptr);

    protected static native void set_wakeup_callback(
        long ptr);

    protected static native void observe_property(
        long ptr, String name, int id);

    protected static native int command(
        long ptr, String[] cmd);

    protected static native int set_option_string(
        long ptr, String name, String value);

    protected static native int set_property_string(
        long ptr, String name, String value);

    /**
     * The int, double and flag setters and getters use boxed types, and unboxing a null from them
     * in Java throws NullPointerException.
     */
    protected static native int set_property_int(
        long ptr, String name, Long value);

    protected static native int set_property_double(
        long ptr, String name, Double value);

    protected static native int set_property_flag(
        long ptr, String name, Boolean value);

    protected static native String get_property_string(
        long ptr, String name);

    protected static native Long get_property_int(
        long ptr, String name);

    protected static native Double get_property_double(
        long ptr, String name);

    protected static native Boolean get_property_flag(
        long ptr, String name);

    protected static native int request_log_messages(
        long ptr, String minLevel);

    protected static native MPVEventObj wait_event(
        long ptr, int timeout);

    protected static native String error_string(
        int status);

    public static native String generate_uri(
        IMediaDataSource source);

    protected static native int[] probeVideoSizeForFile(
        String path);

    protected static native double probeVideoDurationForFile(
        String path);

    protected static native Bitmap probeThumbnailForFile(
        String path,
        double capturePosition,
        int maxWidth);

    /**
     * handle.longValue() throws NullPointerException for a null handle; otherwise the value and
     * the event go to the shared EventDispatcher.
     */
    public static void postEvent(Long handle, Object event) {
        EventDispatcher.Companion.getInstance().postEvent(handle.longValue(), event);
    }

    public static void readEvents(Long handle) {
        EventDispatcher.Companion.getInstance().readEvents(handle.longValue());
    }
}
