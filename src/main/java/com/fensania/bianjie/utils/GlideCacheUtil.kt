package com.fensania.bianjie.utils

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.cache.DiskCache
import java.io.File

/**
 * Size and clearing of Glide's image cache.
 */
class GlideCacheUtil private constructor() {

    private fun cacheDir(context: Context) = File(context.cacheDir, DiskCache.Factory.DEFAULT_DISK_CACHE_DIR)

    /**
     * Glide clears its disk cache only off the main thread; this waits for it, so a size read
     * right after shows the cleared cache.
     */
    fun clearImageAllCache(context: Context) {
        val clear = Thread { Glide.get(context).clearDiskCache() }
        clear.start()
        clear.join()
        Glide.get(context).clearMemory()
    }

    fun getTotalCacheSize(context: Context): String = formatSize(folderSize(cacheDir(context)))

    private fun folderSize(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { folderSize(it) } ?: 0 else file.length()

    private fun formatSize(size: Long): String = when {
        size < 1024 -> "${size}B"
        size < 1024 * 1024 -> String.format("%.2fKB", size / 1024.0)
        else -> String.format("%.2fMB", size / (1024.0 * 1024.0))
    }

    companion object {
        private val instance = GlideCacheUtil()

        @JvmStatic
        fun getInstance(): GlideCacheUtil = instance
    }
}
