/*
 * Handles every touch on the emoji grid while EmojiListFragment routes touches here, which starts
 * when a long press opens the tones popup. It uses raw screen coordinates: a touch at the left or
 * right screen edge, or above or below the tone row by more than twice the emoji size, dismisses
 * the popup. A touch inside that band goes to the popup, whose result may select an emoji, send
 * its markup, restore normal touch handling and dismiss the popup. Every event is consumed.
 */
package com.meldalio.rcslib.ui.mediamenu;

import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.meldalio.rcslib.R;

import com.meldalio.rcslib.ui.mediamenu.item.MenuItem2;
import com.meldalio.rcslib.utils.ViewUtils;

final class EmojiTouchListener implements View.OnTouchListener {

    final EmojiListFragment fragment;

    EmojiTouchListener(EmojiListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        // getDimension gives pixels; with a 32 px emoji the margin is 64, so with tones top 800
        // and height 100, y from 736 to 964 reaches the popup.
        float margin = fragment.getContext().getResources().getDimension(R.dimen.emoji_menu_emoji_size) * 2;

        if (fragment.popupShowing) {


            // x equal to 0 or to the last pixel column, such as 1079 on a 1080 px wide screen,
            // dismisses the popup.
            if (x != 0 && x != ViewUtils.getScreenWidth(fragment.getContext()) - 1) {
                if (!(y < fragment.tonesPopup.getTonesTop() - margin)
                        && !(y > fragment.tonesPopup.getTonesTop() + fragment.tonesPopup.getTonesHeight() + margin)) {
                    Pair<Integer, View> result = fragment.tonesPopup.handleTouch(event);


                    // 1 means a tone view was hit, and its tag is the MenuItem2. 2 dismisses
                    // without selecting. Any other value selects the popup's own tag on finger
                    // lift.
                    switch (result.first) {
                        // A tone is chosen as soon as it is hit, on any action, not only when the
                        // finger lifts.
                        case 1:

                            // touch on tone
                            MenuItem2 emoji = (MenuItem2) result.second.getTag();
                            // As with a tap, a choice on the recent page is not added to recent
                            // emojis again.
                            if (!fragment.recentPage) {
                                EmojiManager.addToRecentEmoji(emoji);
                            }
                            fragment.listener.onTextSelected(EmojiManager.singleEmojiToMarkup(emoji));
                            // Passing true re-enables scrolling and removes this listener from the
                            // grid and the touch blocker; the popup is then detached.
                            fragment.updateTouchHandling(true);
                            fragment.setTouchBlocking(true);
                            fragment.dismissTonesPopup();

                            break;

                        case 2:
                            fragment.dismissTonesPopup();
                            return true;

                        default:
                            // Without a tone hit, the base emoji stored as the popup's tag is
                            // chosen only when the finger lifts inside the band.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                emoji = (MenuItem2) fragment.tonesPopup.getTag();
                                if (!fragment.recentPage) {
                                    EmojiManager.addToRecentEmoji(emoji);
                                }
                                fragment.listener.onTextSelected(EmojiManager.singleEmojiToMarkup(emoji));
                                fragment.updateTouchHandling(true);
                                fragment.setTouchBlocking(true);
                                fragment.dismissTonesPopup();
                            }
                            break;
                    }

                    return true;
                }

                // touch above or below the tones popup
                fragment.dismissTonesPopup();
                return true;

            }

            // touch at the screen edge
            fragment.dismissTonesPopup();
            return true;
        }
        // With no popup, lifting the finger ends the redirection set up by the long press and
        // gives the grid its normal touch handling back.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            fragment.updateTouchHandling(true);
            fragment.setTouchBlocking(true);
        }
        return true;
    }
}
