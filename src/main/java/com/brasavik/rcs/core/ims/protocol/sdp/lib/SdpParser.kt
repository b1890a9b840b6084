/*
 * Reads an SDP byte buffer line by line into a Session. The first three lines build version,
 * origin and name, then session-level lines are collected until the first "m" line, and each media
 * section becomes a MediaDescription. The session property is lateinit and is set inside parse(),
 * so read it only after parse() returns.
 */
package com.brasavik.rcs.core.ims.protocol.sdp.lib

import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.AttributeFactory
import com.brasavik.rcs.core.ims.protocol.sdp.lib.attributes.Direction
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Connection
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Field
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.FieldFactory
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Media
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Name
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Origin
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Version
import java.io.BufferedReader

/**
 * SDP Parser
 *
 * @param sdp SDP buffer
 */
class SdpParser(sdp: ByteArray) {

	/**
	 * SDP buffer reader
	 */
	private val reader = sdp.inputStream().bufferedReader()

	/**
	 * Session Description SDP
	 */
	lateinit var session: Session

	/**
	 * Fields Factory
	 */
	private val fieldFactory = FieldFactory()

	/**
	 * Attributes Factory
	 */
	private val attributeFactory = AttributeFactory()

	/**
	 * Parse media
	 */
	private tailrec fun parseMedia(line: String, reader:BufferedReader) {

		// The cast throws if this line does not build a Media field.
		val mediaField = fieldFactory.create(line) as Media

		val media = MediaDescription(mediaField)

		var pLine = reader.readLine()

		while (pLine != null) {

			when (val type = Field.getType(pLine)) {
				"a" -> media.addAttribute(attributeFactory.create(Field.getValue(pLine)))
				"m" -> {
					// A new "m" line closes this section; adding it before recursing keeps the
					// sections in SDP order.
					session.medias.add(media)
					return parseMedia(pLine, reader)
				}
				else -> fieldFactory.create(pLine)?.let {
					if(it is Connection) {
						media.connection = it
					} else {
						media.fields.add(it)
					}
				}
			}

			pLine = reader.readLine()

		}

		// At end of input no further "m" line closes the last section, so it is added here.
		session.medias.add(media)

	}

	/**
	 * Parse session description
	 */
	private fun parseSessionDescription(reader: BufferedReader) {

		val firstLine = reader.readLine()
		val secondLine = reader.readLine()
		val thirdLine = reader.readLine()

		// The casts throw unless the first three lines are v=, o= and s=, in that order.
		val version = fieldFactory.create(firstLine) as Version
		val origin = fieldFactory.create(secondLine) as Origin
		val name = fieldFactory.create(thirdLine) as Name

		// This must be set before parseMedia runs, because parseMedia appends to session.medias.
		session = Session(version, origin, name)

		var pLine = reader.readLine()

		do {
			when (val type = Field.getType(pLine)) {
				"a" -> attributeFactory.create(Field.getValue(pLine)).let {
					if(it is Direction) {
						// A later direction attribute replaces an earlier one.
						session.direction = it
					} else {
						session.attributes.add(it)
					}
				}
				"m" -> return parseMedia(pLine, reader)
				else -> fieldFactory.create(pLine)?.let {
					// Lines for which the factory returns null are dropped.
					if(it is Connection) {
						session.connection = it
					} else {
						session.fields.add(it)
					}
				}
			}

			pLine = reader.readLine()
		} while (pLine != null)

	}

	/**
	 * Parse session description
	 */
	fun parse() {
		// use closes the reader even when a cast throws.
		reader.use { parseSessionDescription(it) }
	}

}
