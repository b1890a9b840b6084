/*
 * Copies a spannable text and records whether it consists only of emoji.
 */
package com.meldalio.rcslib.ui.mediamenu;

import android.text.SpannableStringBuilder;

public final class EmojiSpannableBuilder extends SpannableStringBuilder
{
	private boolean emojiOnly;

	public EmojiSpannableBuilder(SpannableStringBuilder source, boolean emojiOnly)
	{
		super(source);
		this.emojiOnly = emojiOnly;
	}
}
