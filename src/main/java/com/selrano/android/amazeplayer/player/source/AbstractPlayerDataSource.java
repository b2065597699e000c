/*
 * Turns the player's sequential reads into positioned reads. Seeks are clamped into the file, each
 * read is capped at 32 KiB, and the shared file offset moves forward by whatever the subclass's
 * positioned readBuffer returns.
 */
package com.selrano.android.amazeplayer.player.source;

import kotlin.jvm.internal.Intrinsics;

import com.selrano.android.player.stream.AndroidMediaDataSource;

public abstract class AbstractPlayerDataSource extends AndroidMediaDataSource {

    private final long maxBufferSize = 32768L;

    /**
     * Subclasses read up to length bytes starting at position; a negative result is passed back
     * without moving the offset.
     */
    public abstract long readBuffer(byte[] buffer, long position, int length) throws InterruptedException;

    @Override
    public long seekStream(long position) {
        long fileSize = totalStreamSize();
        // A seek at or past the end lands on the end of the file, and an empty file gives offset 0.
        if (position >= fileSize) {
            position = Math.max(0L, fileSize);
        } else {
            position = Math.max(0L, position);
        }
        setFileOffset(position);
        return getFileOffset();
    }

    public final long getMaxBufferSize() {
        return maxBufferSize;
    }

    @Override
    public long readBuffer(byte[] buffer, long bufferSize) throws InterruptedException {
        Intrinsics.checkNotNullParameter(buffer, "buffer");

        // The cap is applied before the cast, so a request of 100000 bytes becomes 32768 and
        // cannot overflow the int.
        int size = (int) Math.min(bufferSize, maxBufferSize);
        long read = readBuffer(buffer, getFileOffset(), size);
        if (read >= 0L) {
            setFileOffset(getFileOffset() + read);
        }

        return read;
    }

}
