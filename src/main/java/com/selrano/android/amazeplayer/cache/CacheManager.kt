/*
 * Keeps downloaded pieces of media files on disk in an "online" store capped at 150 MB, plus
 * separate head copies under v_head/<identifier>. The entries list and totalSize mirror the online
 * store in age order: they are loaded oldest first at construction, and each import appends to the
 * end. ensureSpaceFor evicts from the front before each import. savePieces copies a file's runs of
 * pieces into its head directory, and findEntry looks there before the online store. readBytes
 * keeps a single RandomAccessFile, which closeReader releases.
 */
package com.selrano.android.amazeplayer.cache

import android.util.SparseIntArray
import com.selrano.android.amazeplayer.item.CachePiece
import com.selrano.android.amazeplayer.util.AppConstants
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.FilenameFilter
import java.io.RandomAccessFile
import java.util.UUID
import kotlin.concurrent.thread

/**
 * 管理分包后保留的视频实体
 */
class CacheManager {

    /**
     * 总的由APP管理的缓存大小
     */
    var totalSize = 0L
        private set

    /**
     * The single reader that readBytes reuses; closeReader closes it and removeHashDir calls
     * closeReader before deleting.
     */
    private var randomAccessFile: RandomAccessFile? = null
    private var openBean: CachePiece? = null
    /**
     * Ordered oldest first: index 0 is always the next piece to evict. Changes to it and to
     * totalSize are made inside synchronized(entries).
     */
    private val entries = ArrayList<CachePiece>()
    private val tempDir = File(AppConstants.INSTANCE.cacheDirPath, "temp")
    /**
     * Lookups pass needCreate = false so that a miss does not create an empty directory.
     */
    private fun resolveHeadDir(identifier: String?, needCreate: Boolean = true): String {
        val f = File(AppConstants.INSTANCE.cacheDirPath, "v_head/" + (identifier ?: ""))
        if (needCreate && !f.exists()) {
            f.mkdirs()
        }
        return f.absolutePath
    }

    init {
        loadExistingEntries()
    }

    /**
     * Evicts from the front until the new piece fits or the list is empty. For example, with 140
     * MB held and 20 MB incoming, 160 MB exceeds 150 MB (157286400 bytes), so the oldest pieces
     * are dropped until the total fits. A piece larger than the cap empties the list, and the
     * piece is still stored.
     */
    private fun ensureSpaceFor(incomingSize: Long) {
        // 150 MB
        while (totalSize + incomingSize > 157286400L) {
            val oldest = entries.firstOrNull() ?: break
            val file = File(onlineDir, oldest.fileName)
            // The entry is removed even if its file cannot be deleted, so an undeletable file never
            // holds the loop on the same entry; such a file is no longer counted.
            FileUtils.deleteQuietly(file)
            synchronized(entries) {
                entries.removeAt(0)
                totalSize -= oldest.size
            }
        }
    }

    private fun storePartFile(
        sourceFile: File,
        index: Int,
        identifier: String
    ): Boolean {
        val size = sourceFile.length()
        // A missing file also has length 0, so it is rejected here and nothing is evicted.
        if (size <= 0) {
            return false
        }
        val bean = CachePiece(identifier, index, size, onlineDir.absolutePath)
        // Space is made before the move so that totalSize never counts the new piece without the
        // evictions it needs.
        ensureSpaceFor(size)
        val target = bean.file
        // A rename is tried first, then a copy followed by deleting the source. Success is judged
        // only by whether the target exists, not by renameTo's result.
        try {
            sourceFile.renameTo(target)
        } catch (e: Throwable) {
        }
        var success = target.exists()
        if (!success) {
            try {
                FileUtils.copyFile(sourceFile, target)
            } catch (e: Throwable) {
            }
            success = target.exists()
            if (success) {
                FileUtils.deleteQuietly(sourceFile)
            }
        }
        if (!success) {
            return success
        }
        synchronized(entries) {
            entries.add(bean)
            totalSize += size
        }
        return success
    }

    private fun getOrCreateDir(identifier: String): File {
        val f = File(tempDir, identifier)
        if (!f.exists()) {
            f.mkdirs()
        }
        return f
    }

    /**
     * Reads partNumbers by position and expects its values to be ascending. For values 0,1,2,5,6
     * with minPart 0 and maxPart 6, the forward pass copies 0 to 2 and the backward pass copies 6
     * and 5, so the gap 3 to 4 is left out. With ignoreChainCheck the forward pass is skipped,
     * tail stays -1, and the backward run may reach index 0.
     */
    private fun copyHeadPieces(
        identifier: String,
        fileIndex: Int,
        partNumbers: SparseIntArray,
        minPart: Int,
        maxPart: Int,
        ignoreChainCheck: Boolean
    ) {
        val size = partNumbers.size()
        if (size == 0) {
            return
        }
        try {
            // This marker is what makes removeHashDir keep the directory. Failure to create it is
            // ignored.
            File(resolveHeadDir(identifier), "file_$fileIndex").createNewFile()
        } catch (e: Exception) {
        }
        var iter = partNumbers.valueAt(0)
        var tail = -1
        // Forward pass: copy the run of consecutive parts starting at minPart. For values
        // 0,1,2,5,6 with minPart 0, parts 0 to 2 are copied and tail ends at index 2.
        if (iter == minPart && !ignoreChainCheck) {
            var i = 0
            while (i < size) {
                val part = partNumbers.valueAt(i)
                if (iter != part) {
                    break
                }
                copyHeadPiece(identifier, part)
                iter++
                tail = i
                ++i
            }
        }
        iter = partNumbers.valueAt(size - 1)
        // Backward pass: copy the run of consecutive parts that ends at maxPart. Without a run
        // touching maxPart, only the head run is kept.
        if (iter != maxPart) {
            return
        }
        // The backward pass stops at tail, so it never revisits indices the forward pass already
        // copied.
        tail += 1
        if (tail <= size - 1) {
            var j = size - 1
            while (j >= tail) {
                val part = partNumbers.valueAt(j)
                if (iter != part) {
                    break
                }
                copyHeadPiece(identifier, part)
                iter--
                --j
            }
        }
    }

    /**
     * A piece that already has a head copy is not copied again, and copy errors are swallowed.
     */
    private fun copyHeadPiece(identifier: String, partNumber: Int) {
        val fileName = CachePiece.Companion.buildFileName(identifier, partNumber)
        var fileRef = File(resolveHeadDir(identifier), fileName)
        if (fileRef.exists()) {
            return
        }
        // The head copy is taken from the online store; if the piece is not there, no copy is
        // made.
        val hit = findEntry(identifier, partNumber, true) ?: return
        try {
            FileUtils.copyFile(hit.file, fileRef)
        } catch (e: Exception) {
        }
    }

    /**
     * Resolved again, and created if missing, on every access.
     */
    private val onlineDir: File
        get() {
            val f = File(AppConstants.INSTANCE.cacheDirPath, "online")
            if (!f.exists()) {
                f.mkdirs()
            }
            return f
        }

    /**
     * Files are sorted by modification time so that the list starts oldest first, matching
     * eviction order. A name like "abc-12.dat" gives identifier "abc" and piece 12. A name with no
     * hyphen, or starting with one, is deleted. "a-b-3.dat" splits at the first hyphen, so parsing
     * "b-3" fails and that file is deleted too.
     */
    private fun loadExistingEntries() {
        val files = onlineDir.listFiles(DatFileFilter)
        if (files != null && files.size > 1) {
            files.sortWith(Comparator { f: File, t: File -> compareValues(f.lastModified(), t.lastModified()) })
        }
        if (files == null) {
            return
        }
        for (file in files) {
            val nameWithoutExt: String = file.name.removeSuffix(".dat")
            val hyphenIndex = nameWithoutExt.indexOf("-")
            if (hyphenIndex <= 0) {
                FileUtils.deleteQuietly(file)
                continue
            }
            try {
                val numberStr: String = nameWithoutExt.substring(hyphenIndex + 1)
                val number = numberStr.toInt()
                val fileSize = file.length()
                totalSize += fileSize
                val identifier: String = nameWithoutExt.substring(0, hyphenIndex)
                val parentPath: String = file.parentFile.absolutePath
                entries.add(CachePiece(identifier, number, fileSize, parentPath))
            } catch (e: Exception) {
                FileUtils.deleteQuietly(file)
                continue
            }
        }
        return
    }

    /**
     * Builds a new CachePiece from the file on disk rather than returning one from entries. A
     * zero-length file counts as absent. Without isOnline, the head directory is tried first and
     * the online store second.
     */
    @JvmOverloads fun findEntry(
        hash: String,
        number: Int,
        isOnline: Boolean = false
    ): CachePiece? {
        val fileName = CachePiece.Companion.buildFileName(hash, number)
        val cacheFile: File
        if (isOnline) {
            cacheFile = File(onlineDir, fileName)
        } else {
            cacheFile = File(resolveHeadDir(hash, needCreate = false), fileName)
        }
        if (cacheFile.exists() && cacheFile.length() > 0) {
            val parentPath: String = cacheFile.parentFile.absolutePath
            val fileSize: Long = cacheFile.length()
            return CachePiece(hash, number, fileSize, parentPath)
        }
        return if (isOnline) {
            null
        } else {
            findEntry(hash, number, true)
        }
    }

    /**
     * The file goes under temp/<subDir, or "data">, with a random UUID name. Creation errors are
     * ignored, so the returned file may not exist.
     */
    @JvmOverloads fun createTempFile(subDir: String? = null): File {
        val target = getOrCreateDir(subDir ?: "data")
        val file = File(target, UUID.randomUUID().toString() + ".tmp")
        if (file.exists()) {
            FileUtils.deleteQuietly(file)
        }
        try {
            file.createNewFile()
        } catch (e: Throwable) {
        }
        return file
    }

    /**
     * Only builds the path in the online store; it does not check that the file exists.
     */
    fun getPieceFile(fileId: String, number: Int): File {
        val fileName = CachePiece.Companion.buildFileName(fileId, number)
        return File(onlineDir, fileName)
    }

    /**
     * The whole loop holds the lock. Only online pieces are removed; head copies stay.
     */
    fun evictAll() {
        synchronized(entries) {
            while (true) {
                val oldest = entries.firstOrNull() ?: break
                // As in ensureSpaceFor, an undeletable file does not keep its entry, so the loop
                // always moves on.
                FileUtils.deleteQuietly(oldest.file)
                entries.removeAt(0)
                totalSize -= oldest.size
            }
        }
    }

    /**
     * Starts a new thread on each call and returns before any copying is done.
     */
    @JvmOverloads fun savePieces(
        fileId: String,
        fileIndex: Int,
        pieces: SparseIntArray,
        minPart: Int,
        maxPart: Int,
        ignoreChainCheck: Boolean = false
    ) {
        thread {
            copyHeadPieces(fileId, fileIndex, pieces, minPart, maxPart, ignoreChainCheck)
        }
    }

    /**
     * Moves file into the online store through storePartFile, evicting older pieces as needed. It
     * returns false for an empty source, or when neither the move nor the copy succeeds.
     */
    @JvmOverloads fun importFile(file: File, number: Int, hash: String, isOnline: Boolean = false): Boolean {
        return storePartFile(file, number, hash)
    }

    /**
     * Returns null when the piece is missing, when position is at or past its end, or on any I/O
     * error. The buffer always has length size. Reading 20 bytes at position 90 of a 100-byte
     * piece fills 10 bytes and leaves the last 10 as zero.
     */
    fun readBytes(bean: CachePiece, position: Long, size: Int): ByteArray? {
        val pieceFile = bean.file
        if (!pieceFile.exists() || pieceFile.length() <= position) {
            return null
        }
        if (randomAccessFile == null || openBean != bean) {
            closeReader()
            randomAccessFile = RandomAccessFile(pieceFile, "r")
        }
        return try {
            randomAccessFile?.apply {
                seek(position)
                val buffer = ByteArray(size)
                read(buffer)
                return@readBytes buffer
            }
            return null
        } catch (e: Exception) {
            return null
        }
    }

    fun closeReader() {
        // If close throws, the reference is left in place.
        try {
            randomAccessFile?.close()
            randomAccessFile = null
        } catch (e: Exception) {
        }
    }

    /**
     * Deletes the head directory of hash unless its file_<fileIndex> marker exists; an empty hash
     * does nothing.
     */
    fun removeHashDir(hash: String, fileIndex: Int) {
        if (hash.isEmpty()) {
            return
        }
        val targetFile = File(resolveHeadDir(hash, false), "file_$fileIndex")
        if (targetFile.exists()) {
            return
        }
        closeReader()
        // Only this hash's directory is deleted; the rest of the v_head tree stays.
        val targetDir = File(resolveHeadDir(hash, needCreate = false))
        if (targetDir.exists()) {
            FileUtils.deleteQuietly(targetDir)
        }
    }

    fun clearTempDir() {
        if (!tempDir.exists()) {
            return
        }
        // Deletion runs on a new thread, so the directory may still exist when this returns.
        thread { FileUtils.deleteQuietly(tempDir) }
    }


    companion object {
        /**
         * Created on the first access, and that first access scans the online store.
         */
        val instance: CacheManager by lazy { CacheManager() }
    }

    /**
     * Only names ending in ".dat" are treated as stored pieces.
     */
    private object DatFileFilter : FilenameFilter {
        override fun accept(dir: File, name: String): Boolean {
            return name.endsWith(".dat")
        }
    }
}
