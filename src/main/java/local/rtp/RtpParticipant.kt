/*
 * Represents an RTP endpoint as identity info plus optional local and remote socket addresses.
 * Equality uses both addresses and the info name, while the hash uses only the addresses, which
 * still keeps equal objects hashing alike. A companion helper checks port numbers against the
 * 16-bit range.
 */
package local.rtp

import local.efflux.session.Session
import java.net.InetSocketAddress

abstract class RtpParticipant(
    val info: ParticipantInfo,
    val localAddress: InetSocketAddress?,
    val remoteAddress: InetSocketAddress?
) {
    var session: Session? = null
        private set

    val infoValue: Long
        get() = info.id

    // Regenerates the participant id until it differs from the given value.
    fun waitForChange(oldValue: Long): Long {
        // If the id already differs from oldValue, it is returned unchanged without generating a
        // new one.
        while (info.id == oldValue) {
            info.id = ParticipantInfo.generateId()
        }
        return info.id
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RtpParticipant

        if (localAddress != other.localAddress) return false
        if (remoteAddress != other.remoteAddress) return false
        return info.name == other.info.name
    }

    override fun hashCode(): Int {
        // With both addresses null the hash is 0, and every such participant lands in one bucket
        // whatever its name.
        var result = 0
        result = (31 * result) + (localAddress?.hashCode() ?: 0)
        result = (31 * result) + (remoteAddress?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return info.toString()
    }

    companion object PortChecker {
        fun validatePort(port: Int) {
            // Both bounds are inclusive: 0 and 65535 pass, while -1 or 65536 throw.
            if ((port < 0) || (port > 65535)) {
                throw IllegalArgumentException("Invalid port number; use range [0;65535]")
            }
        }
    }
}
