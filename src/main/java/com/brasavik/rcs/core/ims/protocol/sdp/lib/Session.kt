package com.brasavik.rcs.core.ims.protocol.sdp.lib

import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.Attribute
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.Direction
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Connection
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Field
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Name
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Origin
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Version

/**
 * SDP Session
 *
 * @property version Version
 * @property origin Origin
 * @property name Session Name
 * @property connection Connection
 * @property direction Direction tag
 * @property fields Other SDP fields
 * @property attributes Session attributes
 * @property medias Media descriptions
 */
data class Session (
	val version: Version,
	val origin: Origin,
	val name: Name,
	val fields: MutableList<Field> = ArrayList(),
	val attributes: MutableList<Attribute> = ArrayList(),
	val medias: MutableList<MediaDescription> = ArrayList()) {

	var connection: Connection? = null
	var direction: Direction? = null

}
