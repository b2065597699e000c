package com.selrano.android.player.stream;

import android.net.Uri;

import c.c0.g_2;
import c.e_2;
import c.f_2;
import c.z.d.j;
import c.z.d.m;
import c.z.d.q;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Random-access file source for the player; reads and seeks track fileOffset, and fileSize is
 * captured once when the file is opened.
 */
public class AndroidMediaDataSource implements IMediaDataSource {

    public static final Companion Companion = new Companion(null);

    /**
     * These whence codes map onto seekStream(pos, whence); SEEK_END is 3 here, not 2.
     */
    private static final int AVSEEK_SIZE = 65536;
    private static final int SEEK_CUR = 1;
    private static final int SEEK_END = 3;
    private static final int SEEK_SET = 0;

    /** this file handle */
    private RandomAccessFile mFileHandle;

    private long fileSize;
    private long fileOffset;

    public final Uri getPlayerUrl() {
        e_2 lazy = this.playerUrl$delegate;
        g_2 property = $$delegatedProperties[0];
        return (Uri)lazy.getValue();
    }

    public AndroidMediaDataSource(){

    }

    /**
     * The file is opened read-only and its length is cached, so growth after opening is never seen
     * by reads or seeks.
     */
    public AndroidMediaDataSource(File file) throws IOException{
        j.b(file, "file");

        mFileHandle = new RandomAccessFile(file, "r");
        RandomAccessFile handle = this.mFileHandle;
        this.fileSize = handle != null ? handle.length() : 0L;
    }

    static final g_2[] $$delegatedProperties;

    static {
        m playerUrlProperty = new m(q.a(AndroidMediaDataSource.class), "playerUrl", "getPlayerUrl()Landroid/net/Uri;");
        q.a(playerUrlProperty);
        $$delegatedProperties = new g_2[]{playerUrlProperty};
    }

    /**
     * The URL is built lazily on first getPlayerUrl() call and then reused for this instance.
     */
    private final e_2 playerUrl$delegate = f_2.a(new PlayerUrlInitializer(this));

    /**
     * Close errors are swallowed; the offset resets to 0, but the handle stays non-null after
     * closing.
     */
    @Override
    public void closeStream(){
        try {
            fileOffset = 0;
            if (mFileHandle != null) {
                mFileHandle.close();
            }

        } catch (Exception ignored) {
        }

    }

    public final long getFileOffset(){
        return this.fileOffset;
    }

    public final long getFileSize(){
        return this.fileSize;
    }

    @Override
    public void openStream(){

    }

    @Override
    public long readBuffer(byte[] buffer, long len) throws IOException, InterruptedException {
        j.b(buffer, "buffer");

        RandomAccessFile fh = this.mFileHandle;
        if (fh != null) {
            long fileOffset = this.fileOffset;
            long fsize = this.fileSize;
            // Clamps the read to the remaining bytes: with size 100, offset 90 and len 20, only 10
            // are read.
            if (fileOffset + len >= fsize)
                len = fsize - fileOffset;

            // At or past end of file this returns 0 rather than -1; -1 means no file handle.
            if (len <= 0L)
                return 0L;
            // The count actually read is ignored, so the returned len assumes a full read.
            fh.read(buffer, 0, (int)len);
            this.fileOffset = fh.getFilePointer();
            return len;
        } else {
            return -1L;
        }
    }

    @Override
    public long seekStream(long pos){
        RandomAccessFile fh = this.mFileHandle;
        if (fh != null) {
            try {
                // Seeking to the current offset skips the file call and just reports the offset.
                if (pos != this.fileOffset) {
                    // Targets at or beyond the end land on the last byte: size 100 and pos 150
                    // give 99.
                    long file_pos = pos >= this.fileSize ? this.fileSize - 1L : pos;
                    fh.seek(file_pos);
                    this.fileOffset = fh.getFilePointer();

                }

                return this.fileOffset;
            } catch (Exception e) {
                return -1L;
            }
        } else {
            return -1L;
        }
    }

    /**
     * whence 0 is absolute, 1 is relative to the offset, 3 is relative to the size, 65536 reports
     * the size; anything else gives -1.
     */
    @Override
    public long seekStream(long pos, int whence){
        long newPos = -1L;
        switch(whence) {
            case 0:
                newPos = this.seekStream(pos);
                break;
            case 1:
                newPos = this.seekStream(this.fileOffset + pos);
                break;
            default:
                break;
            case 3:
                newPos = this.seekStream(this.totalStreamSize() + pos);
                break;
            case 65536:
                // AVSEEK_SIZE asks for the stream size instead of seeking
                newPos = this.totalStreamSize();
        }

        return newPos;
    }

    public final void setFileOffset(long fileOffset){
        this.fileOffset = fileOffset;
    }

    public final void setFileSize(long fileSize){
        this.fileSize = fileSize;
    }

    @Override
    public long totalStreamSize(){
        return this.fileSize;
    }


    public static final class Companion {
        private Companion() {
        }

        public Companion(c.z.d.g_2 marker) {
            this();
        }
    }
}
