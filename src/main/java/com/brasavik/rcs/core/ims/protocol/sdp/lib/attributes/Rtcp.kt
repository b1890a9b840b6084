/*
 * Parses and writes the SDP rtcp attribute: a port, optionally followed by network type, address
 * type and address.
 */
package com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes

import com.brasavik.rcs.core.ims.protocol.sdp.SdpUtils

data class Rtcp @JvmOverloads constructor(var port: Int, val host: String = "") : Attribute() {
    companion object {
        const val NAME = "rtcp"

        @JvmStatic
        fun parse(value: String): Rtcp = value
            .apply { require(isNotBlank()) }
            .trim()
            .split(" ")
            .run {
                val port = get(0).trim().toInt()
                // With four or more tokens the fourth becomes host. Otherwise host stays blank and
                // toSdp writes only the port.
                if (size > 3) Rtcp(port, get(3)) else Rtcp(port)
            }
    }

    override fun toSdp(): String =
        StringBuilder("a=").apply {
            append(NAME).append(":").append(port)
            append(if (host.isNotBlank()) " ${SdpUtils.formatAddressType(host)}" else "")
        }.toString()
}
