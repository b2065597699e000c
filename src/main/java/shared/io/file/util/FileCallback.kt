package shared.io.file.util

import java.io.File

object FileCallback {
    /** Deletes everything inside the folder and keeps the folder; a missing folder is left alone. */
    @JvmStatic
    fun clearDir(dir: File) {
        // listFiles gives null for a missing or unreadable folder, and then the loop is skipped.
        dir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
