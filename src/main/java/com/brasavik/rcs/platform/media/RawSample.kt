/*
 * Wraps raw bytes. Equality and the hash use the array's contents, because a data class would
 * otherwise compare arrays by reference.
 */
package com.brasavik.rcs.platform.media

data class RawSample(val data: ByteArray) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RawSample

        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        return data.contentHashCode()
    }
}
