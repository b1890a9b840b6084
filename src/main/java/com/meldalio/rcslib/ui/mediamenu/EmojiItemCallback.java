/*
 * Handles taps and long presses on emoji grid cells for an EmojiListFragment. A tap, or a long
 * press on an emoji without children, records the emoji as recent and sends its markup to the
 * fragment's listener. A long press on an emoji with children opens the fragment's tones popup
 * over the pressed cell and hands later touches to the fragment's touch handling.
 */
package com.meldalio.rcslib.ui.mediamenu;

import android.support.v7.widget.AppCompatImageView;
import android.view.ViewGroup;

import com.meldalio.rcslib.ui.mediamenu.item.MenuItem2;

import timber.log.Timber;

final class EmojiItemCallback implements EmojiGridAdapter.EmojiSelectionListener {

    final EmojiListFragment fragment;

    EmojiItemCallback(EmojiListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEmojiClick(MenuItem2 emoji) {
        if (fragment.listener != null) {
            Timber.d("onItemClick %s", emoji);
            // On the recent page the emoji is not added again, so choosing from that page leaves
            // the recent list unchanged here.
            if (!fragment.recentPage) {
                EmojiManager.addToRecentEmoji(emoji);
            }
            fragment.listener.onTextSelected(EmojiManager.singleEmojiToMarkup(emoji));
        } else {
            Timber.d("No listener specified");
        }
    }

    @Override
    public boolean onEmojiLongClick(MenuItem2 emoji, AppCompatImageView snapshot) {
        if (emoji.hasChildren()) {
            // On-screen x and y of the pressed image, used as the popup's anchor.
            int[] location = new int[2];
            snapshot.getLocationOnScreen(location);
            fragment.tonesPopup.setAnchorPosition(location);

            ((ViewGroup) snapshot.getRootView()).addView(fragment.tonesPopup);
            // The popup was just attached to the cell's root view so it draws over the window; the
            // flag tells EmojiTouchListener to route touches to it, and dismissTonesPopup undoes
            // both.
            fragment.popupShowing = true;
            fragment.tonesPopup.setEmoji(emoji);

            // Passing false disables grid scrolling and sends touches to EmojiTouchListener, which
            // drives tone selection until the popup is dismissed.
            fragment.updateTouchHandling(false);
            fragment.setTouchBlocking(false);

            return true;
        } else {
            if (fragment.listener != null) {
                Timber.d("onItemLongClick %s", emoji);
                if (!fragment.recentPage) {
                    EmojiManager.addToRecentEmoji(emoji);
                }
                fragment.listener.onTextSelected(EmojiManager.singleEmojiToMarkup(emoji));
            } else {
                Timber.d("No listener specified");
            }
            // Returning true in both branches consumes the long press, so no tap follows it.
            return true;
        }
    }


}
