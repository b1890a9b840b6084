/*
 * Multimedia content that holds a text string in memory; its encoding goes to the base class and
 * its bytes are produced on request.
 */
package com.meldalio.rcslib.core.api.enrichedcall;

import com.brasavik.rcs.core.content.MmContent;

final class TextMmContent extends MmContent
{
	final EnrichedCallApi owner;
	final String text;

	TextMmContent(EnrichedCallApi owner, String encoding, String text)
	{
		super(encoding);
		this.owner = owner;
		this.text = text;
	}

	@Override
	public final byte[] getData()
	{
		// Encodes with the platform default charset on each call, so the bytes for non-ASCII text
		// depend on the device's default.
		return this.text.getBytes();
	}
}
