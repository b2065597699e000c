/*
 * Writes small playable MP4 files with JCodec for tests whose assertions depend on their
 * durations, sizes and track layout. The four-argument video encodes RGB frames through
 * SequenceEncoder at 5 frames per second. The five-argument one muxes H.264 frames and PCM tone
 * tracks itself, so it can leave out video or add several audio tracks. shareFolder builds a fixed
 * folder tree from these.
 */
package com.selrano.android.amazeplayer;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.ColorUtil;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Makes small real MP4/H.264 videos for tests (JCodec), frame colour changing over time. */
public final class TestMedia {
    private TestMedia() {
    }

    /** The folder the share tests serve: clip.mp4 (3 s), more/b.mp4 (1 s) and notes.txt (no video). */
    public static void shareFolder(File videos) throws IOException {
        video(new File(videos, "clip.mp4"), 3, 64, 48);
        video(new File(videos, "more/b.mp4"), 1, 32, 32);
        // A file with no video content, stored alongside the clips in the same folder tree.
        java.nio.file.Files.write(new File(videos, "notes.txt").toPath(), "not a video".getBytes());
    }

    public static File video(File file, int seconds, int width, int height) throws IOException {
        // Creates nested folders such as more/ before the encoder opens the file.
        file.getParentFile().mkdirs();
        // Frames per second; seconds * fps frames are written, e.g. 3 s gives 15 frames.
        int fps = 5;
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, fps);
        Picture picture = Picture.create(width, height, ColorSpace.RGB);
        for (int frame = 0; frame < seconds * fps; frame++) {
            // The same picture buffer is refilled for every frame before it is encoded.
            byte[] data = picture.getPlaneData(0);
            for (int i = 0; i < data.length; i += 3) {
                // The first channel steps by 10 per frame: 0 to 140 minus 128 over 15 frames. The
                // byte cast wraps after frame 25, as in a 6-second clip.
                data[i] = (byte) (frame * 10 - 128);
                // i / 3 is the pixel index, so modulo width gives the column and each row repeats
                // the same ramp.
                data[i + 1] = (byte) (i / 3 % width - 128);
                data[i + 2] = (byte) (-28);
            }
            encoder.encodeNativeFrame(picture);
        }
        // finish must run before the file is read; the encoder completes the file here.
        encoder.finish();
        return file;
    }

    /** An MP4 with an H.264 video track (none for width 0) and the given number of PCM audio tracks (a tone each, pitch by track). */
    public static File video(File file, int seconds, int width, int height, int audioTracks) throws IOException {
        file.getParentFile().mkdirs();
        int fps = 5, rate = 8000;
        try (SeekableByteChannel out = NIOUtils.writableChannel(file)) {
            MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
            // With width 0 no video track is added, and the frame loop below is skipped through
            // the video != null test.
            MuxerTrack video = width == 0 ? null : muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420J));
            H264Encoder encoder = H264Encoder.createH264Encoder();
            Picture rgb = Picture.create(width, height, ColorSpace.RGB);
            Picture yuv = Picture.create(width, height, ColorSpace.YUV420J);
            for (int frame = 0; video != null && frame < seconds * fps; frame++) {
                byte[] data = rgb.getPlaneData(0);
                for (int i = 0; i < data.length; i += 3) {
                    data[i] = (byte) (-28);
                    data[i + 1] = (byte) (frame * 10 - 128);
                    data[i + 2] = (byte) (i / 3 % width - 128);
                }
                // The H.264 encoder takes YUV420J pictures, so each RGB frame is converted first.
                ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J).transform(rgb, yuv);
                VideoEncoder.EncodedFrame encoded = encoder.encodeFrame(yuv, ByteBuffer.allocate(width * height * 6));
                // The timestamp is frame over a timescale of fps with a duration of 1, so frame 10
                // at 5 fps sits at 2 s.
                video.addFrame(Packet.createPacket(encoded.getData(), frame, fps, 1, frame,
                        encoded.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
            }
            for (int track = 1; track <= audioTracks; track++) {
                // Two bytes per 16-bit sample: 2 s at 8000 Hz is 32000 bytes.
                ByteBuffer samples = ByteBuffer.allocate(seconds * rate * 2).order(ByteOrder.LITTLE_ENDIAN);
                // Frequency is 220 Hz times the track number (track 2 is 440 Hz) at amplitude
                // 8000, well inside the short range.
                for (int i = 0; i < seconds * rate; i++) samples.putShort((short) (8000 * Math.sin(2 * Math.PI * 220 * track * i / rate)));
                // flip sets the limit to the written bytes and rewinds the buffer so addSamples
                // reads them from the start.
                samples.flip();
                muxer.addPCMAudioTrack(AudioFormat.MONO_S16_LE(rate)).addSamples(samples);
            }
            // Writes the MP4 index. The try block then closes the channel, so the file is complete
            // when it is returned.
            muxer.finish();
        }
        return file;
    }
}
