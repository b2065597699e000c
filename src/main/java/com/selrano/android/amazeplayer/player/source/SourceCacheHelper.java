/*
 * Shared stream and cache routines for the player's data sources. cacheStream copies up to
 * chunkSize bytes from a stream source into a cache temp file. openHttp and openDocument open an
 * HTTP range request or a content URI at a byte offset, reopening when the offset moved.
 * downloadFtp and downloadSmbPiece fetch one piece into a temp file and import it into
 * CacheManager, then report it through downloadComplete. readOnline serves reads from cached
 * pieces and, on a miss, starts a piece download and polls until it ends.
 */
package com.selrano.android.amazeplayer.player.source;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import com.selrano.android.amazeplayer.cache.CacheManager;
import com.selrano.android.amazeplayer.item.CachePiece;
import com.selrano.android.amazeplayer.item.FtpMediaItem;
import com.selrano.android.amazeplayer.util.SpeedCalculator;
import com.selrano.android.samba.SMBItem;
import com.selrano.android.samba.SMBItemFile;

import common.utils.core.app.AppContextHolder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class SourceCacheHelper {
    /**
     * Single shared instance; the helper keeps no state of its own, all state lives on the source
     * objects passed in.
     */
    public static final SourceCacheHelper INSTANCE = new SourceCacheHelper();

    private SourceCacheHelper() {
    }

    /**
     * Returns the temp file holding the bytes read, or null only when the temp file cannot be
     * created or opened. The file may hold fewer than chunkSize bytes when the stream ends, the
     * player shuts down or a read fails.
     */
    public final File cacheStream(StreamCacheDataSource source, long httpOffset, long chunkSize) {
        Intrinsics.checkNotNullParameter(source, "source");
        File tempFile;
        RandomAccessFile outFile;
        long offset;
        try {
            CacheManager cacheManager = CacheManager.Companion.getInstance();
            String cacheKey = source.getFileId();
            tempFile = cacheManager.createTempFile(cacheKey);
            outFile = new RandomAccessFile(tempFile, "rw");
            offset = 0;
        } catch (Exception e) {
            return null;
        }
        try {
            SpeedCalculator speedCalculator = new SpeedCalculator();
            while (true) {
                if (source.getPlayerShutdown()) {
                    break;
                }
                // Each read is capped by both the bytes still wanted and the buffer size; e.g.
                // chunkSize 100000 with 40000 already written and a 32768-byte buffer asks for at
                // most 32768.
                long len = chunkSize - offset;
                int length = source.getBuffer().length;
                if (len > length) {
                    len = length;
                }
                byte[] buffer = source.getBuffer();
                int read = source.readStream(buffer, 0, (int) len);
                // A zero or negative read count is taken as end of stream.
                if (read <= 0) {
                    break;
                }
                offset += read;
                outFile.write(source.getBuffer(), 0, read);
                long speed = offset;
                source.setDownloadSpeed((long) speedCalculator.calculateSpeed(speed));
                if (chunkSize - offset > 0) {
                    continue;
                }
                break;
            }
        } catch (Exception e) {
            // A failing read or write drops the connection, but the bytes already written are
            // still returned in the file.
            source.closeConnection();
        } finally {
            // close quietly, a failure while closing is ignored
            try {
                outFile.close();
            } catch (Throwable t) {
            }
        }
        // The source's position advances by exactly the bytes written, e.g. httpOffset 5000 plus
        // 3000 bytes gives 8000.
        source.setHttpOffset(httpOffset + offset);
        return tempFile;
    }

    /**
     * Ensures an open HTTP response body positioned at httpOffset and returns whether one is
     * available. A request for a different offset closes the old connection first, so sequential
     * reads reuse the connection while a seek costs a new request.
     */
    public final boolean openHttp(HttpCacheDataSource source, long httpOffset) {
        Intrinsics.checkNotNullParameter(source, "source");
        if (httpOffset != source.getHttpOffset()) {
            source.closeConnection();
        }
        if (source.getConnection$app_release() == null) {
            try {
                // Open-ended range: everything from httpOffset to the end, e.g. "bytes=5000-".
                String range = "bytes=" + httpOffset + "-";
                Request.Builder builder = new Request.Builder();
                builder.url(source.getUrl());
                builder.get();
                String authorization = source.getAuthorization();
                if (authorization != null) {
                    builder.addHeader("Authorization", authorization);
                }
                builder.addHeader("Connection", "keep-alive");
                builder.addHeader("Range", range);
                source.setConnection$app_release(new OkHttpClient().newCall(builder.build()));
                okhttp3.Call call = source.getConnection$app_release();
                // execute() runs the request synchronously on the calling thread.
                source.setResponse$app_release(call != null ? call.execute() : null);
            } catch (Exception e) {
                source.closeConnection();
                return false;
            }
        }
        Object obj = null;
        // Any failure getting the body counts as no body: the connection is closed and false
        // returned.
        try {
            Response response = source.getResponse$app_release();
            ResponseBody body = response != null ? response.body() : null;
            obj = body != null ? body.source() : null;
        } catch (Throwable t) {
            obj = null;
        }
        source.setSource$app_release((okio.BufferedSource) obj);
        if (source.getSource$app_release() == null) {
            source.closeConnection();
            return false;
        }
        return true;
    }

    /**
     * Opens the document through the app's ContentResolver and skips to httpOffset; as with
     * openHttp, a changed offset closes the old stream first. Returns whether a stream is now
     * held.
     */
    public final boolean openDocument(DocumentUriDataSource source, long httpOffset) {
        Intrinsics.checkNotNullParameter(source, "source");
        if (httpOffset != source.getHttpOffset()) {
            source.closeConnection();
        }
        if (source.getInputStream$app_release() == null) {
            try {
                Uri uri = source.getModel().getDocumentUri();
                Context context = AppContextHolder.getApp(this);
                ContentResolver contentResolver = context.getContentResolver();
                InputStream inputStream = contentResolver.openInputStream(uri);
                // skip may stop short; a stream that cannot reach the exact offset is closed
                // rather than read from the wrong position.
                if (inputStream == null || inputStream.skip(httpOffset) != httpOffset) {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Throwable t) {
                    }
                } else {
                    source.setInputStream$app_release(inputStream);
                }
            } catch (Exception e) {
                source.closeConnection();
            }
        }
        return source.getInputStream$app_release() != null;
    }

    /**
     * Starts a download of length bytes at offset into a fresh temp file; FtpDownloadCompletion
     * later imports it as piece index and marks that piece done.
     */
    public final void downloadFtp(FTPCacheDataSource source, FtpMediaItem model, int index, long offset, int length) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(model, "model");
        SpeedCalculator speedCalculator = new SpeedCalculator();
        String cacheKey = model.getCacheKey();
        File tempFile = CacheManager.Companion.getInstance().createTempFile(cacheKey);
        model.downloadTo(tempFile, offset, length, new FtpProgressCallback(source), new FtpDownloadCompletion(length, source, speedCalculator, index, cacheKey, tempFile));
    }

    public final void downloadSmbPiece(SMBCacheDataSource source, int index) {
        Intrinsics.checkNotNullParameter(source, "source");
        String cacheKey = source.getFileId();
        SMBItem smbItem = source.getSmbFile().getItem();
        SMBItemFile smbItemFile = (SMBItemFile) (!(smbItem instanceof SMBItemFile) ? null : smbItem);
        // A non-file item cannot be downloaded; the piece is still reported complete without
        // caching anything.
        if (smbItemFile == null) {
            source.downloadComplete(index);
            return;
        }
        // Example: pieceLength 1048576, fileSize 2500000 and index 2 give offset 2097152 and
        // readSize min(1048576, 402848) = 402848, so the last piece is shorter.
        long offset = index * source.getPieceLength();
        long contentLength = source.getFileSize() - offset;
        long length = source.getPieceLength();
        long readSize = Math.min(length, contentLength);
        File tmpFile = CacheManager.Companion.getInstance().createTempFile(cacheKey);
        try {
            smbItemFile.download(offset, readSize, tmpFile, new SmbProgressCallback(source));
        } catch (Exception e) {
            // an incomplete download is caught by the length check below
        }
        // Only a temp file of exactly readSize bytes becomes the cached piece; either way the
        // piece is then reported complete.
        if (readSize == tmpFile.length()) {
            CacheManager.Companion.getInstance().importFile(tmpFile, index, cacheKey, false);
        }
        source.downloadComplete(index);
    }

    /**
     * Returns the count of bytes copied to buffer starting at index 0. Returns -1 past the end of
     * file or after shutdown. Returns 0 when nothing is ready: a zero bufferSize, a download
     * already running, or a piece still uncached after its download. bufferOffset is relative to
     * fileStart.
     */
    public final long readOnline(OnlineMediaDataSource source, byte[] buffer, long bufferOffset, int bufferSize) throws InterruptedException {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        if (bufferOffset >= source.getFileSize()) {
            return -1;
        }
        if (bufferSize == 0) {
            return 0;
        }
        if (source.getPlayerShutdown()) {
            return -1;
        }
        if (source.isDownloading()) {
            return 0;
        }
        // Pieces are indexed by absolute offset; e.g. fileStart 100, bufferOffset 2000 and
        // pieceLength 1024 give offset 2100 and index 2.
        long offset = source.getFileStart() + bufferOffset;
        int index = (int) (offset / source.getPieceLength());
        int pieceOld$app_release = source.getPieceOld$app_release();
        // On entering a new piece, its index is recorded. Before the video head has ended it goes
        // into the head set, up to headPieceMax. After that, once a seek has started, it goes into
        // the tail set, which drops its first entry when full.
        if (index != pieceOld$app_release) {
            source.setPieceOld$app_release(index);
            if (source.getVideoHeadEnded()) {
                if (source.getSeekStart()) {
                    if (source.getTailPieces$app_release().size() >= source.getHeadPieceMax$app_release()) {
                        source.getTailPieces$app_release().removeAt(0);
                    }
                    source.getTailPieces$app_release().put(index, index);
                }
            } else if (source.getHeadPieces$app_release().size() < source.getHeadPieceMax$app_release()) {
                source.getHeadPieces$app_release().put(index, index);
            }
        }
        CacheManager cacheManager = CacheManager.Companion.getInstance();
        CachePiece entry = cacheManager.findEntry(source.getFileId(), index, false);
        if (entry != null) {
            // The copy length is clipped to the file end, then to the piece end. With the example
            // above, pieceOffset is 2000 - (2048 - 100) = 52; a 1024-byte entry and bufferSize
            // 4096 give len 972, then capped by maxBufferSize.
            long len = bufferSize;
            if (bufferOffset + len >= source.getFileSize()) {
                len = source.getFileSize() - bufferOffset;
            }
            long pieceOffset = bufferOffset - ((index * source.getPieceLength()) - source.getFileStart());
            if (pieceOffset + len >= entry.getSize()) {
                len = entry.getSize() - pieceOffset;
            }
            int maxBufferSize = (int) Math.min(len, source.getMaxBufferSize());
            byte[] data = CacheManager.Companion.getInstance().readBytes(entry, pieceOffset, maxBufferSize);
            int dataLen = 0;
            if (data != null) {
                dataLen = data.length;
                System.arraycopy(data, 0, buffer, 0, data.length);
                // Passes the offset of the last byte delivered.
                source.checkSaveTailCache$app_release(bufferOffset + dataLen - 1L);
            }
            return dataLen;
        }
        // On a miss the piece download is started, and the call polls every 50 ms until it ends or
        // the player shuts down. It then reads through readBuffer if the piece file now exists.
        source.downloadPieceAt$app_release(index);
        while (source.isDownloading() && !source.getPlayerShutdown()) {
            Thread.sleep(50L);
        }
        File dest = cacheManager.getPieceFile(source.getFileId(), index);
        if (dest.exists()) {
            return source.readBuffer(buffer, bufferOffset, bufferSize);
        }
        return 0;
    }
}
