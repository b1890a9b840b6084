/*
 * Models the SDP media direction flag: a value such as sendonly maps to one of four Mode constants
 * and is written back lowercased after a=.
 */
package com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes

class Direction(val mode: Mode): Attribute() {
    companion object {
        fun isDirection(value: String) =
            Mode.values().find {
                (it.name).equals(value, ignoreCase = true)
            } != null

        fun parse(value: String): Direction {
            return if (isDirection(value)) {
                val name = value
                    .lowercase()
                    .run { if (this.isNotEmpty() && this[0].isLowerCase()) replaceFirstChar { it.uppercase() } else this }
                Direction(Mode.valueOf(name))
            } else {
                Direction(Mode.Sendrecv)
            }
        }
    }

    enum class Mode {
         Sendonly, Recvonly, Sendrecv, Inactive
    }

    override fun toSdp(): String =
        StringBuilder("a=").append(mode.name.lowercase()).toString()

}
