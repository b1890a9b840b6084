/*
 * Runs a three-state machine on each scroll event to place the quick-return view. State 0 holds
 * while item 0 is first visible. State 1 has the view translated up by its own height. State 2
 * follows the show animator. Moves between 1 and 2 start the show or hide animator, and the
 * animating flag set by the animator listeners keeps this code from fighting them.
 */
package com.meldalio.joyn.common.ui.widget;

import android.widget.AbsListView;

final class ListScrollListener implements AbsListView.OnScrollListener {
    final CustomListView listView;

    ListScrollListener(CustomListView listView) {
        this.listView = listView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // No op
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean first = firstVisibleItem == 0;
        int currentFirstVisibleItem = firstVisibleItem;
        // The offset stays 0 until the list has been measured.
        int diff = listView.measured ? CustomListView.getListScrollOffset(listView) : 0;
        // Tracks scrolling at the top but is clamped. With maxScrollOffset 1500, height 1000 and
        // diff 200 it gives -200, and with diff 800 it gives -500. Content shorter than the list
        // gives 0.
        int translation = listView.maxScrollOffset < listView.getHeight() ? 0 :
        -Math.min(listView.maxScrollOffset - listView.getHeight(), diff);
        int newTranslationY = translation;
        switch (listView.scrollOffset) {
            case 0:
                if (!listView.animating) {
                    if (!first) {
                        listView.scrollOffset = 1;
                        newTranslationY = -listView.quickReturnHeight;
                    }
                    break;
                }
                // -1 means leave the translation alone, so the final setTranslationY is skipped.
                newTranslationY = -1;
                break;
            case 1:
                if (listView.animating) {
                    if (first) {
                        listView.hideAnimator.cancel();
                    }
                    newTranslationY = -1;
                    break;
                }
                if (first) {
                    listView.scrollOffset = 0;
                    break;
                }
                // The index is compared with the one stored on the previous event.
                if (CustomListView.isLessThan(currentFirstVisibleItem, listView.lastVisibleIndex)) {
                    listView.scrollOffset = 2;
                    listView.showAnimator.start();
                    newTranslationY = -1;
                    break;
                }
                newTranslationY = -listView.quickReturnHeight;
                break;
            case 2:
                if (!listView.animating) {
                    // Returning to state 0 needs item 0 first and a zero offset, so a partly
                    // scrolled first row stays in state 2.
                    if (first && diff == 0) {
                        listView.scrollOffset = 0;
                    } else if (CustomListView.isGreaterThan(currentFirstVisibleItem, listView.lastVisibleIndex)) {
                        listView.scrollOffset = 1;
                        listView.hideAnimator.start();
                    }
                }
                newTranslationY = -1;
                break;
            default:
                newTranslationY = -1;
                break;
        }

        // Stored on every event, even one that changes nothing, so the next comparison uses this
        // event's index.
        listView.lastVisibleIndex = currentFirstVisibleItem;
        if (newTranslationY != -1) {
            listView.quickReturnView.setTranslationY(newTranslationY);
            CustomListView.invalidateQuickReturn(listView, false);
        }
    }
}
