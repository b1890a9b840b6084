/*
 * Media endpoint whose RTCP address defaults to the same host and next port, so 5000 gives 5001.
 */
package com.brasavik.rcs.core.ims.protocol.sdp

data class Connection(
        val host: String,
        val port: Int,
        val rtcpHost: String = host,
        val rtcpPort: Int = port + 1
)
