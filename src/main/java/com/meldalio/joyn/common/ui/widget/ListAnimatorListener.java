/*
 * Mirrors an animator's lifecycle into the list view's animating flag. The flag is set on start
 * and cleared on both end and cancel, and ListScrollListener reads it to leave the quick-return
 * view alone.
 */
package com.meldalio.joyn.common.ui.widget;

import android.animation.Animator;

final class ListAnimatorListener implements Animator.AnimatorListener {
	final CustomListView listView;

	ListAnimatorListener(CustomListView listView) {
		this.listView = listView;
	}

	/**
	 * Clearing here too keeps a cancelled animation from leaving the flag stuck at true.
	 */
	@Override
	public void onAnimationCancel(Animator animation) {
        listView.animating = false;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
        listView.animating = false;
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
        // No op
	}

	@Override
	public void onAnimationStart(Animator animation) {
        listView.animating = true;
	}
}
