/*
 * Keeps the list view's animating flag true from an animator's start until it ends or is
 * cancelled, and ListScrollListener checks that flag.
 */
package com.meldalio.joyn.common.ui.widget;

import android.animation.Animator;

final class ListAnimatorStateListener implements Animator.AnimatorListener {
    final CustomListView listView;

    ListAnimatorStateListener(CustomListView listView) {
        this.listView = listView;
	}

	/**
	 * Without this, a cancelled animation leaves the flag set, and every branch of the scroll
	 * listener then skips moving the view.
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
