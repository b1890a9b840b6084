/*
 * Serializable pair of an emoji category name and its drawable icon; the pager reads it back from
 * each page's fragment arguments.
 */
package com.meldalio.rcslib.ui.mediamenu;

import android.support.annotation.DrawableRes;

import java.io.Serializable;

final class EmojiCategory implements Serializable
{
	private String name;

	@DrawableRes
	private int iconRes;

	EmojiCategory(String name, @DrawableRes int iconRes)
	{
		this.name = name;
		this.iconRes = iconRes;
	}

	@DrawableRes
	final int getIconRes()
	{
		return iconRes;
	}

	final String getName()
	{
		return name;
	}
}
