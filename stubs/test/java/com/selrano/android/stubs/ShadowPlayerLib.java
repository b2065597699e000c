package com.selrano.android.stubs;

import android.graphics.Bitmap;
import android.view.Surface;

import com.selrano.android.player.MPVEventData;
import com.selrano.android.player.MPVEventObj;
import com.selrano.android.player.MpvEvent;
import com.selrano.android.player.PlayerLib;
import com.selrano.android.player.stream.IMediaDataSource;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.TrackType;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native player4j library (an mpv-based renderer, not available here): a
 * Robolectric shadow of PlayerLib. It is not a renderer. It keeps each player's options and
 * properties, answers commands, plays a loaded file on the wall clock (time-pos, pause, speed, seek,
 * eof-reached with keep-open) and sends the mpv events PlayerCore waits for through the wake-up
 * path (PlayerLib.readEvents). Files are read for real: custom streams through their
 * IMediaDataSource, links over HTTP, and probes (duration, size, a frame) hand on to JCodec, which
 * reads MP4/H.264. Registered in src/test/resources/robolectric.properties.
 */
@Implements(value = PlayerLib.class, isInAndroidSdk = false)
public class ShadowPlayerLib {
    private static final String STREAM_SCHEME = "player-stream://";
    private static final AtomicLong ids = new AtomicLong();
    private static final Map<Long, Player> players = new ConcurrentHashMap<>();
    private static final Map<String, IMediaDataSource> streams = new ConcurrentHashMap<>();
    private static final ExecutorService wakeups = Executors.newSingleThreadExecutor(r -> daemon(r, "mpv-wakeup"));
    private static final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "mpv-clock"));

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static final class Player {
        final long id;
        final Map<String, Object> props = new ConcurrentHashMap<>();
        final Map<String, String> options = new ConcurrentHashMap<>();
        final Set<String> observed = ConcurrentHashMap.newKeySet();
        final Queue<MPVEventObj> events = new ConcurrentLinkedQueue<>();
        volatile boolean wakeup;
        volatile boolean loaded;
        volatile boolean paused;
        volatile boolean eof;
        double basePos;
        long baseTime;
        double duration;

        Player(long id) {
            this.id = id;
        }

        synchronized double position() {
            if (!loaded) return 0;
            double pos = basePos;
            if (!paused && !eof) pos += (System.currentTimeMillis() - baseTime) / 1000.0 * speed();
            return Math.min(pos, duration);
        }

        synchronized void setPosition(double pos) {
            basePos = Math.max(0, Math.min(pos, duration));
            baseTime = System.currentTimeMillis();
        }

        double speed() {
            Object s = props.get("speed");
            return s instanceof Number ? ((Number) s).doubleValue() : 1.0;
        }

        void post(MpvEvent event, Object data) {
            events.add(new MPVEventObj(event.getValue(), data));
            if (wakeup) wakeups.execute(() -> PlayerLib.readEvents(id));
        }

        void setPaused(boolean p) {
            synchronized (this) {
                double pos = position();
                paused = p;
                setPosition(pos);
            }
            post(p ? MpvEvent.pause : MpvEvent.unpause, null);
            if (observed.contains("pause")) post(MpvEvent.propertyChange, new MPVEventData(0, "pause", p));
        }

        void tick() {
            if (loaded && !eof && duration > 0 && position() >= duration) {
                synchronized (this) {
                    basePos = duration;
                    eof = true;
                }
                if (observed.contains("eof-reached")) post(MpvEvent.propertyChange, new MPVEventData(0, "eof-reached", true));
                // keep-open keeps the last frame and pauses there
                if ("yes".equals(options.get("keep-open"))) setPaused(true);
            }
        }
    }

    @Implementation
    protected static long prepare() {
        return 0;
    }

    @Implementation
    protected static long create() {
        long id = ids.incrementAndGet();
        Player p = new Player(id);
        players.put(id, p);
        clock.scheduleAtFixedRate(() -> {
            if (players.get(id) == p) p.tick();
            else throw new IllegalStateException("destroyed");
        }, 100, 100, TimeUnit.MILLISECONDS);
        return id;
    }

    @Implementation
    protected static int initialize(long ptr) {
        return players.containsKey(ptr) ? 0 : -1;
    }

    @Implementation
    protected static void attach_surface(long ptr, Surface surface) {
    }

    @Implementation
    protected static void detach_surface(long ptr) {
    }

    @Implementation
    protected static void destroy(long ptr) {
        players.remove(ptr);
    }

    @Implementation
    protected static void register_custom_stream(long ptr) {
    }

    @Implementation
    protected static void set_wakeup_callback(long ptr) {
        Player p = players.get(ptr);
        if (p == null) return;
        p.wakeup = true;
        if (!p.events.isEmpty()) wakeups.execute(() -> PlayerLib.readEvents(ptr));
    }

    @Implementation
    protected static void observe_property(long ptr, String name, int id) {
        Player p = players.get(ptr);
        if (p != null) p.observed.add(name);
    }

    @Implementation
    protected static int command(long ptr, String[] cmd) {
        Player p = players.get(ptr);
        if (p == null || cmd.length == 0) return -1;
        switch (cmd[0]) {
            case "loadfile":
                return load(p, cmd[1]);
            case "seek": {
                double value = Double.parseDouble(cmd[1]);
                boolean absolute = cmd.length > 2 && cmd[2].startsWith("absolute");
                p.setPosition(absolute ? value : p.position() + value);
                p.eof = false;
                p.post(MpvEvent.seek, null);
                p.post(MpvEvent.playbackRestart, null);
                return 0;
            }
            case "stop":
                if (!p.loaded) return 0;
                p.loaded = false;
                p.post(MpvEvent.endFile, 2);
                return 0;
            case "sub-add": {
                File file = new File(cmd[1]);
                if (!file.isFile()) return -1;
                int count = (int) longProp(p, "track-list/count");
                // ids count per type, as in mpv; the flag "auto" adds the track without selecting it
                int id = 1;
                for (int i = 0; i < count; i++) if ("sub".equals(p.props.get("track-list/" + i + "/type"))) id++;
                addTrack(p, count, "sub", id, file.getName(), false);
                p.props.put("track-list/" + count + "/external-filename", file.getPath());
                p.props.put("track-list/count", (long) count + 1);
                if (cmd.length < 3 || !"auto".equals(cmd[2])) select(p, "sid", id);
                p.post(MpvEvent.tracksChanged, null);
                return 0;
            }
            default:
                return 0;
        }
    }

    @Implementation
    protected static int set_option_string(long ptr, String name, String value) {
        Player p = players.get(ptr);
        if (p == null) return -1;
        p.options.put(name, value);
        return 0;
    }

    @Implementation
    protected static int set_property_string(long ptr, String name, String value) {
        return setProperty(ptr, name, value);
    }

    @Implementation
    protected static int set_property_int(long ptr, String name, Long value) {
        return setProperty(ptr, name, value);
    }

    @Implementation
    protected static int set_property_double(long ptr, String name, Double value) {
        return setProperty(ptr, name, value);
    }

    @Implementation
    protected static int set_property_flag(long ptr, String name, Boolean value) {
        return setProperty(ptr, name, value);
    }

    private static int setProperty(long ptr, String name, Object value) {
        Player p = players.get(ptr);
        if (p == null) return -1;
        switch (name) {
            case "pause":
                p.setPaused((Boolean) value);
                return 0;
            case "time-pos":
                p.setPosition(((Number) value).doubleValue());
                return 0;
            case "speed":
                double pos = p.position();
                p.props.put(name, value);
                p.setPosition(pos);
                return 0;
            case "aid":
            case "vid":
            case "sid":
                select(p, name, ((Number) value).longValue());
                return 0;
            default:
                p.props.put(name, value);
                return 0;
        }
    }

    /** Selecting a track (aid, vid, sid) sets the selected flag of that track only, as mpv's track-list shows. */
    private static void select(Player p, String name, long id) {
        String type = name.equals("aid") ? "audio" : name.equals("vid") ? "video" : "sub";
        p.props.put(name, id);
        for (int i = 0; i < longProp(p, "track-list/count"); i++) {
            if (type.equals(p.props.get("track-list/" + i + "/type"))) {
                p.props.put("track-list/" + i + "/selected", longProp(p, "track-list/" + i + "/id") == id);
            }
        }
    }

    private static Object property(long ptr, String name) {
        Player p = players.get(ptr);
        if (p == null) return null;
        switch (name) {
            case "time-pos":
                return p.loaded ? p.position() : null;
            case "pause":
                return p.paused;
            case "eof-reached":
                return p.eof;
            case "idle-active":
                return !p.loaded;
            default:
                Object value = p.props.get(name);
                return value != null ? value : p.options.get(name);
        }
    }

    @Implementation
    protected static String get_property_string(long ptr, String name) {
        Object value = property(ptr, name);
        return value == null ? null : value instanceof Boolean ? ((Boolean) value ? "yes" : "no") : value.toString();
    }

    @Implementation
    protected static Long get_property_int(long ptr, String name) {
        Object value = property(ptr, name);
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    @Implementation
    protected static Double get_property_double(long ptr, String name) {
        Object value = property(ptr, name);
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof String) {
            try {
                return Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    @Implementation
    protected static Boolean get_property_flag(long ptr, String name) {
        Object value = property(ptr, name);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof String) return "yes".equals(value);
        return null;
    }

    @Implementation
    protected static int request_log_messages(long ptr, String minLevel) {
        return players.containsKey(ptr) ? 0 : -1;
    }

    @Implementation
    protected static MPVEventObj wait_event(long ptr, int timeout) {
        Player p = players.get(ptr);
        MPVEventObj event = p == null ? null : p.events.poll();
        return event != null ? event : new MPVEventObj(MpvEvent.none.getValue(), null);
    }

    @Implementation
    protected static String error_string(int status) {
        return "error " + status;
    }

    @Implementation
    public static String generate_uri(IMediaDataSource source) {
        String uri = STREAM_SCHEME + ids.incrementAndGet();
        streams.put(uri, source);
        return uri;
    }

    @Implementation
    protected static int[] probeVideoSizeForFile(String path) {
        try {
            DemuxerTrackMeta meta = videoMeta(resolve(path));
            return new int[] {meta.getVideoCodecMeta().getSize().getWidth(), meta.getVideoCodecMeta().getSize().getHeight()};
        } catch (Exception e) {
            return new int[] {0, 0};
        }
    }

    @Implementation
    protected static double probeVideoDurationForFile(String path) {
        try {
            return videoMeta(resolve(path)).getTotalDuration();
        } catch (Exception e) {
            return 0;
        }
    }

    @Implementation
    protected static Bitmap probeThumbnailForFile(String path, double capturePosition, int maxWidth) {
        try {
            Picture frame = FrameGrab.getFrameAtSec(resolve(path), capturePosition);
            Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
            ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
            byte[] data = rgb.getPlaneData(0);
            int[] colors = new int[rgb.getWidth() * rgb.getHeight()];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = 0xff000000 | (data[3 * i] + 128) << 16 | (data[3 * i + 1] + 128) << 8 | (data[3 * i + 2] + 128);
            }
            Bitmap bitmap = Bitmap.createBitmap(colors, rgb.getWidth(), rgb.getHeight(), Bitmap.Config.ARGB_8888);
            if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
                bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, bitmap.getHeight() * maxWidth / bitmap.getWidth(), true);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    private static DemuxerTrackMeta videoMeta(File file) throws Exception {
        try (MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(file))) {
            return demuxer.getVideoTracks().get(0).getMeta();
        }
    }

    /** A local file for a path, a file: URI, a custom stream or an HTTP link (read whole). */
    private static File resolve(String path) throws Exception {
        if (path.startsWith("file://")) return new File(path.substring(7));
        if (path.startsWith("/")) return new File(path);
        File file = File.createTempFile("player-", ".media");
        file.deleteOnExit();
        if (path.startsWith(STREAM_SCHEME)) {
            IMediaDataSource source = streams.get(path);
            if (source == null) throw new IllegalArgumentException("unknown stream " + path);
            source.openStream();
            try (OutputStream out = new FileOutputStream(file)) {
                source.seekStream(0);
                byte[] buffer = new byte[64 * 1024];
                long total = source.totalStreamSize();
                // 0 means the data is not there yet (a piece is still downloading): mpv reads again.
                for (long done = 0, waits = 0; done < total && waits < 400; ) {
                    long n = source.readBuffer(buffer, buffer.length);
                    if (n < 0) break;
                    if (n == 0) {
                        waits++;
                        Thread.sleep(50);
                        continue;
                    }
                    out.write(buffer, 0, (int) n);
                    done += n;
                }
            }
            return file;
        }
        try (InputStream in = new URL(path).openStream(); OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        return file;
    }

    private static long longProp(Player p, String name) {
        Object value = p.props.get(name);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    private static void addTrack(Player p, int index, String type, int id, String title, boolean selected) {
        String key = "track-list/" + index + "/";
        p.props.put(key + "id", (long) id);
        p.props.put(key + "type", type);
        p.props.put(key + "selected", selected);
        p.props.put(key + "default", index == 0);
        p.props.put(key + "external", "sub".equals(type));
        p.props.put(key + "forced", false);
        if (title != null) p.props.put(key + "title", title);
    }

    private static int load(Player p, String url) {
        p.props.put("path", url);
        p.post(MpvEvent.startFile, null);
        File file;
        try {
            file = resolve(url);
        } catch (Exception e) {
            p.post(MpvEvent.endFile, 4);
            return 0;
        }
        int tracks = 0, audios = 0;
        double duration = 0;
        int width = 0, height = 0;
        try (MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(file))) {
            for (DemuxerTrack track : demuxer.getTracks()) {
                DemuxerTrackMeta meta = track.getMeta();
                boolean video = meta.getType() == TrackType.VIDEO;
                String type = video ? "video" : meta.getType() == TrackType.AUDIO ? "audio" : null;
                if (type == null) continue;
                // ids count per type, as in mpv; the first track of each type is the one selected
                int id = video ? 1 : ++audios;
                addTrack(p, tracks, type, id, null, id == 1);
                p.props.put("track-list/" + tracks + "/codec", String.valueOf(meta.getCodec()).toLowerCase());
                if (video) {
                    width = meta.getVideoCodecMeta().getSize().getWidth();
                    height = meta.getVideoCodecMeta().getSize().getHeight();
                    p.props.put("track-list/" + tracks + "/demux-w", (long) width);
                    p.props.put("track-list/" + tracks + "/demux-h", (long) height);
                    p.props.put("vid", 1L);
                } else {
                    p.props.put("aid", 1L);
                    if (meta.getAudioCodecMeta() != null) {
                        p.props.put("track-list/" + tracks + "/demux-samplerate", (long) meta.getAudioCodecMeta().getSampleRate());
                        p.props.put("track-list/" + tracks + "/demux-channel-count", (long) meta.getAudioCodecMeta().getChannelCount());
                    }
                }
                duration = Math.max(duration, meta.getTotalDuration());
                tracks++;
            }
        } catch (Exception e) {
            p.post(MpvEvent.endFile, 4);
            return 0;
        }
        p.props.put("track-list/count", (long) tracks);
        p.props.put("duration", duration);
        p.props.put("dwidth", (long) width);
        p.props.put("dheight", (long) height);
        synchronized (p) {
            p.duration = duration;
            p.eof = false;
            p.paused = "yes".equals(p.options.get("pause"));
            String start = p.options.get("start");
            p.basePos = start == null ? 0 : Math.max(0, Math.min(Double.parseDouble(start), duration));
            p.baseTime = System.currentTimeMillis();
            p.loaded = true;
        }
        p.post(MpvEvent.fileLoaded, null);
        p.post(MpvEvent.tracksChanged, null);
        p.post(MpvEvent.videoReconfig, null);
        p.post(MpvEvent.playbackRestart, null);
        return 0;
    }
}
