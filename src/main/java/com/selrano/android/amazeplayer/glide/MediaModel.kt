/*
 * Makes an online media source usable as a Glide model whose disk cache key is the bytes of the
 * cacheKey string.
 */
package com.selrano.android.amazeplayer.glide

import com.bumptech.glide.load.Key
import com.selrano.android.amazeplayer.player.source.OnlineMediaDataSource
import java.security.MessageDigest

/**
 * Wraps a [OnlineMediaDataSource] object with a cache key.
 */
class MediaModel(
    val dataSource: OnlineMediaDataSource,
    val cacheKey: String
) : Key {

    @Volatile
    private var keyBytes: ByteArray? = null

    /**
     * Encodes lazily and keeps the bytes; racing first calls each encode the same string into
     * equal arrays.
     */
    private fun getKeyBytes(): ByteArray {
        if (keyBytes == null) {
            keyBytes = cacheKey.toByteArray(Key.CHARSET)
        }
        return keyBytes!!
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(getKeyBytes())
    }

}
