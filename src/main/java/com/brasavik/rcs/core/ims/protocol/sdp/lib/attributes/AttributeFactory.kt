/*
 * Turns one raw SDP attribute line into a typed Attribute. Attribute's helpers split the line into
 * a name and a value, and a parser is then chosen by the lowercased name. The fmtp and extmap
 * values go through codec-specific checks first, and any name that no parser claims falls back to
 * Unsupported.
 */
package com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes

class AttributeFactory {

    private fun createExtmap(name: String, value: String) : Attribute =
        if (ExtMapVideoOrientation.isValid(value)) ExtMapVideoOrientation.parse(value) else Unsupported(name, value)

    private fun createFmtp(value: String) : Fmtp =
        when {
            FmtpH264.isValid(value) -> FmtpH264.parse(value)
            FmtpAmrWb.isValid(value) -> FmtpAmrWb.parse(value)
            else -> FmtpUnsupported.parse(value)
    }

    fun create(attribute: String): Attribute {
        val attributeName = Attribute.getName(attribute)
        val value = Attribute.getValue(attribute)

        // A blank name whose value matches a Direction mode in any case is a flag attribute. A
        // blank name with any other value falls into the when below and ends as Unsupported.
        return if (attributeName.isBlank() && Direction.isDirection(value)) {
            Direction.parse(value)
        } else {
            when (attributeName.lowercase()) {
                "rtpmap" -> RtpMap.parse(value)
                "framerate" -> Framerate.parse(value)
                "fmtp" -> createFmtp(value)
                "extmap" -> createExtmap(attributeName, value)
                "rtcp" -> Rtcp.parse(value)
                "rtcp-fb" -> RtcpFb.parse(value)
                else -> Unsupported(attributeName, value)
            }
        }
    }
}
