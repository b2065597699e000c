/*
 * Serves a local file as a seekable byte stream through the IMediaDataSource calls. It keeps a
 * read-only RandomAccessFile, a size cached when the handle is opened, and a current offset that
 * reads and seeks both update. With the File constructor the handle is open from the start; with
 * the no-argument constructor it stays null, so reads and seeks return -1. getPlayerUrl lazily
 * builds a Uri for this source through PlayerUrlInitializer on its first call. closeStream resets
 * the offset to zero and closes the handle.
 */
package com.selrano.android.player.stream;

import android.net.Uri;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AndroidMediaDataSource implements IMediaDataSource {

    public static final Companion Companion = new Companion(null);

    /**
     * These whence codes map onto seekStream(pos, whence).
     */
    private static final int AVSEEK_SIZE = 65536;
    private static final int SEEK_CUR = 1;
    private static final int SEEK_END = 2;
    private static final int SEEK_SET = 0;

    /** this file handle */
    private RandomAccessFile mFileHandle;

    /**
     * Taken from the file length at construction and not re-read later, so it changes only through
     * setFileSize; reads and seeks are clamped to it.
     */
    private long fileSize;
    /**
     * Mirrors the handle's file pointer after each read or seek.
     */
    private long fileOffset;

    public final Uri getPlayerUrl() {
        Lazy lazy = this.playerUrl$delegate;
        KProperty property = $$delegatedProperties[0];
        // The lazy delegate runs the initializer on the first call only; later calls return the
        // same Uri.
        return (Uri)lazy.getValue();
    }

    public AndroidMediaDataSource(){

    }

    public AndroidMediaDataSource(File file) throws IOException{
        Intrinsics.checkNotNullParameter(file, "file");

        mFileHandle = new RandomAccessFile(file, "r");
        RandomAccessFile handle = this.mFileHandle;
        // The handle was just assigned, so the file length is recorded here.
        this.fileSize = handle != null ? handle.length() : 0L;
    }

    static final KProperty[] $$delegatedProperties;

    static {
        // Reflection metadata for the playerUrl property, stored at index 0 of
        // $$delegatedProperties.
        PropertyReference1Impl playerUrlProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AndroidMediaDataSource.class), "playerUrl", "getPlayerUrl()Landroid/net/Uri;");
        Reflection.property1(playerUrlProperty);
        $$delegatedProperties = new KProperty[]{playerUrlProperty};
    }

    /**
     * The initializer holds this source, so the Uri is built from this instance when it is first
     * requested.
     */
    private final Lazy playerUrl$delegate = LazyKt.lazy(new PlayerUrlInitializer(this));

    @Override
    public void closeStream(){
        try {
            // The offset is reset before close, so it is zero even if close throws; any exception
            // is swallowed.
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
        Intrinsics.checkNotNullParameter(buffer, "buffer");

        RandomAccessFile fh = this.mFileHandle;
        if (fh != null) {
            long fileOffset = this.fileOffset;
            long fsize = this.fileSize;
            // Clamps the request to the bytes left: offset 90, size 100 and len 20 give len 10.
            if (fileOffset + len >= fsize)
                len = fsize - fileOffset;

            // At or past the end nothing is read and 0 is returned.
            if (len <= 0L)
                return 0L;
            fh.read(buffer, 0, (int)len);
            // The offset is taken from the handle's pointer after the read rather than added up,
            // and the clamped len is returned.
            this.fileOffset = fh.getFilePointer();
            return len;
        } else {
            // -1 signals that no file is open.
            return -1L;
        }
    }

    @Override
    public long seekStream(long pos){
        RandomAccessFile fh = this.mFileHandle;
        if (fh != null) {
            try {
                // When the target equals the current offset, no seek is issued and the cached
                // offset is returned.
                if (pos != this.fileOffset) {
                    // Targets beyond the end land on the end: size 100 and pos 150
                    // give 100.
                    long file_pos = Math.min(pos, this.fileSize);
                    fh.seek(file_pos);
                    this.fileOffset = fh.getFilePointer();

                }

                return this.fileOffset;
            } catch (Exception e) {
                // RandomAccessFile.seek throws on a negative position, so a seek before the start
                // returns -1 and leaves the offset unchanged.
                return -1L;
            }
        } else {
            return -1L;
        }
    }

    /**
     * whence 0 is absolute, 1 is relative to the offset, 2 is relative to the size, 65536 reports
     * the size; anything else gives -1.
     */
    @Override
    public long seekStream(long pos, int whence){
        long newPos = -1L;
        switch(whence) {
            case SEEK_SET:
                newPos = this.seekStream(pos);
                break;
            case SEEK_CUR:
                // Offset 40 and pos 10 give 50; offset 100 and pos -200 give -100, which fails
                // with -1.
                newPos = this.seekStream(this.fileOffset + pos);
                break;
            default:
                break;
            case SEEK_END:
                // Size 100 and pos -10 give 90, while pos 5 is clamped back to 100.
                newPos = this.seekStream(this.totalStreamSize() + pos);
                break;
            case AVSEEK_SIZE:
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
        // The cached size, not the handle's current length.
        return this.fileSize;
    }


    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
