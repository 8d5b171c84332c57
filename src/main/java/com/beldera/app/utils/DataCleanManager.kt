/*
 * Measures and empties the app's internal and external cache directories, skipping the external
 * one when the system gives none.
 */
package com.beldera.app.utils

import android.content.Context
import com.blankj.utilcode.util.FileUtils
import java.util.Locale

/** The app's internal and external cache directories. */
object DataCleanManager {

    fun getTotalCacheSize(context: Context): String {
        val bytes = listOfNotNull(context.cacheDir, context.externalCacheDir).sumOf { FileUtils.getLength(it) }
        return formatSize(bytes)
    }

    fun clearAllCache(context: Context) {
        // Deletes the contents of each directory but keeps the directory itself.
        listOfNotNull(context.cacheDir, context.externalCacheDir).forEach { FileUtils.deleteAllInDir(it) }
    }

    /**
     * Each step divides by 1024 and keeps two decimals: 1536 bytes gives "1.50KB", and exactly
     * 1024 gives "1.00KB". Locale.US keeps a dot as the decimal mark.
     */
    private fun formatSize(bytes: Long): String = when {
        bytes < 1024 -> "${bytes}B"
        bytes < 1024 * 1024 -> String.format(Locale.US, "%.2fKB", bytes / 1024.0)
        bytes < 1024L * 1024 * 1024 -> String.format(Locale.US, "%.2fMB", bytes / 1024.0 / 1024)
        else -> String.format(Locale.US, "%.2fGB", bytes / 1024.0 / 1024 / 1024)
    }
}
