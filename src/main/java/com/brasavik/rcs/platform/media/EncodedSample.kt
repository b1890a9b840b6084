/*
 * Pairs encoded bytes with a timestamp. equals and hashCode compare the array contents rather than
 * references, so two samples with equal bytes and an equal timestamp are equal.
 */
package com.brasavik.rcs.platform.media

data class EncodedSample(val data: ByteArray, val timestamp: Long) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EncodedSample

        if (!data.contentEquals(other.data)) return false
        if (timestamp != other.timestamp) return false

        return true
    }

    override fun hashCode(): Int {
        var result = data.contentHashCode()
        result = 31 * result + timestamp.hashCode()
        return result
    }

}
