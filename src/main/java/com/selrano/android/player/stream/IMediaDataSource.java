/*
 * Contract for a byte source a player pulls from: open, read into a buffer, seek, report its total
 * size and close.
 */
package com.selrano.android.player.stream;

import java.io.IOException;

public interface IMediaDataSource {

    long readBuffer(byte[] buffer, long len) throws IOException, InterruptedException;

    void openStream();

    long seekStream(long pos, int whence);

    long seekStream(long pos);

    long totalStreamSize();

    void closeStream();
}
