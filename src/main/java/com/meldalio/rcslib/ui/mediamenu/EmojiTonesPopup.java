/*
 * Popup that shows an emoji above its place in the grid, with a row of its tone variants, and maps
 * raw screen touches onto those variants. onAttachedToWindow looks up the cards and dimensions,
 * setEmoji fills the row with the base emoji and then its children, and onLayout places both cards
 * around the anchor. So the popup must be attached and setAnchorPosition called before layout.
 */
package com.meldalio.rcslib.ui.mediamenu;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldalio.rcslib.R;

import com.meldalio.rcslib.ui.mediamenu.item.MenuItem2;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The popup showing the tone variants of an emoji
 */
public class EmojiTonesPopup extends FrameLayout
{
	//container for the tone variations
	private LinearLayout tonesContainer;

	//card where we have the emoji
	private CardView currentEmojiCard;

	//card with the tone variations
	private CardView tonesCard;

	//the anchor position
	private int[] anchorPosition;

	private float emojiSize;
	private float emojiMargin;
	private float padding;
	private int emojiPaddingPx;

	//list of the shown emoji tone variants
	private List<View> emojiViews;

	public EmojiTonesPopup(Context context)
	{
		super(context);
	}

	public EmojiTonesPopup(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EmojiTonesPopup(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Each tone view carries its MenuItem2 as its tag, which is how a caller gets the chosen item
	 * from the view that handleTouch returns.
	 */
	private void addTone(MenuItem2 emoji)
	{
		View view = inflate(getContext(), R.layout.item_emoji, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_emoji);
		view.setPadding(emojiPaddingPx, emojiPaddingPx, emojiPaddingPx, emojiPaddingPx);
		imageView.setImageResource(emoji.getIconRes());
		view.setTag(emoji);

		emojiViews.add(view);
		tonesContainer.addView(view);
	}

	public final float getTonesHeight()
	{
		// Vertical span from the tones card's top down to the current emoji card's bottom.
		return (currentEmojiCard.getY() + currentEmojiCard.getHeight()) - tonesCard.getY();
	}

	/**
	 * Result codes: 1 with the tone view when ACTION_UP lands on a tone; 2 with no view when the
	 * touch passes the outer edge of the first or last tone; 0 otherwise. ACTION_MOVE on a tone
	 * selects it, and moving elsewhere deselects it.
	 */
	public final Pair<Integer, View> handleTouch(MotionEvent event)
	{
		float rawX = event.getRawX();
		float rawY = event.getRawY();

		// Hit areas reach two emoji sizes above and below each tone, so a finger drifting off the
		// row still counts; for example, a 24-pixel size gives 48 pixels of tolerance.
		float tolerance = getContext().getResources()
																										.getDimension(R.dimen.emoji_menu_emoji_size) * 2;

		int[] location = new int[2];

		for (View emojiTone : emojiViews)
		{
			emojiTone.getLocationOnScreen(location);

			float left = location[0];
			float right = location[0] + emojiTone.getWidth();
			float top = location[1] - tolerance;
			float bottom = location[1] + emojiTone.getHeight() + tolerance;


			//the first and last tone also get the tolerance on their outer side
			if (emojiViews.indexOf(emojiTone) == 0)
			{
				left = left - tolerance;
			}
			else if (emojiViews.indexOf(emojiTone) == emojiViews.size() - 1)
			{
				right = right + tolerance;
			}

			if (rawX >= left && rawX < right && rawY >= top && rawY < bottom)
			{
				//clicked on view
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					return new Pair<>(1, emojiTone);
				}
				else if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					emojiTone.setSelected(true);
				}
			}
			//touch left of the first or right of the last tone
			else if ((emojiViews.indexOf(emojiTone) == 0 && rawX < left) ||
					(emojiViews.indexOf(emojiTone) == emojiViews.size() - 1 && rawX > right))
			{
				return new Pair<>(2, null);

			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				emojiTone.setSelected(false);
			}
		}

		return new Pair<>(0, null);
	}

	public final void setEmoji(MenuItem2 emoji)
	{
		// A fresh list each time means handleTouch sees only this emoji's tones.
		emojiViews = new ArrayList<>();

		//setting the agnostic tone first
		setTag(emoji);

		tonesContainer.removeAllViews();

		addTone(emoji);

		for (MenuItem2 emoji2 : emoji.getChildren())
		{
			addTone(emoji2);
		}
	}

	public final void setAnchorPosition(int[] anchorPosition)
	{
		this.anchorPosition = anchorPosition;
	}

	public final float getTonesTop()
	{
		return tonesCard.getY();
	}

	@Override protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		currentEmojiCard = (CardView) findViewById(R.id.emoji_tone_popup_current_emoji);
		tonesCard = (CardView) findViewById(R.id.emoji_tone_popup_tones_container_card);
		tonesContainer = (LinearLayout) findViewById(R.id.emoji_tone_popup_tones_container);

		// onLayout and addTone read these views and sizes, so they stay unset until the popup is
		// attached.
		emojiSize = getResources().getDimension(R.dimen.emoji_menu_emoji_size);
		emojiMargin = getResources().getDimension(R.dimen.emoji_menu_emoji_margin);
		padding = getResources().getDimension(R.dimen.emoji_menu_emoji_padding);
		emojiPaddingPx = getResources().getDimensionPixelSize(R.dimen.emoji_menu_emoji_padding);
	}


	@Override protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		//  +-------------------+
		//  +                   +
		//  |    +       +      |
		//  |    | Tones |      |
		//  |    +-------+      |
		//  |                   |
		//  |                   |
		//  |    +----+         |
		//  |    |Emoji|        |
		//  |    +----+         |
		//  |                   |
		//  +-------------------+	Emoji List Fragment

		float currentEmojiDistance = currentEmojiCard.getHeight() - emojiSize;
		float currentEmojiWidthDistance = currentEmojiCard.getWidth() - emojiSize;

		// Centres the tones card on the current card; for example, anchor x 100, card width 64,
		// emoji size 48 and tones width 200 give 100 - 8 + 32 - 100 = 24.
		float tonesLeft = anchorPosition[0] - (currentEmojiWidthDistance / 2) + (currentEmojiCard.getWidth() / 2f) - (tonesCard.getWidth() / 2f);
		// Also used as the current card's top: the anchor y, minus the card's extra height around
		// the emoji, plus one margin.
		float tonesTop = anchorPosition[1] - currentEmojiDistance + emojiMargin;

		// Keeps the tones card at least padding away from both screen edges; for example, a
		// computed left of 4 with padding 8 becomes 8.
		if (tonesLeft < padding)
		{
			tonesLeft = padding;
		}
		else if (tonesLeft > ViewUtils.getScreenWidth(getContext()) - tonesCard.getWidth() - padding)
		{
			tonesLeft = ViewUtils.getScreenWidth(getContext()) - tonesCard.getWidth() - padding;
		}

		currentEmojiCard.setX(anchorPosition[0] - (currentEmojiWidthDistance / 2));
		currentEmojiCard.setY(tonesTop);

		tonesCard.setX(tonesLeft);

		// Places the tones card just above the current card, overlapping it by one margin.
		tonesCard.setY(tonesTop - tonesCard.getHeight() + emojiMargin);
	}
}
