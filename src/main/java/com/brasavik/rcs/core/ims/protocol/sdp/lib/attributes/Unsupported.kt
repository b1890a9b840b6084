/*
 * Keeps an attribute's name and value as plain text and writes them back as "a=name:value".
 */
package com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes

data class Unsupported(val name: String, val value: String) : Attribute() {
    override fun toSdp(): String = "a=$name:$value"
}
