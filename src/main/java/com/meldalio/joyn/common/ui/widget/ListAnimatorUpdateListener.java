/*
 * On every animation frame, refreshes the list view's quick-return state, passing true where the
 * scroll listener passes false.
 */
package com.meldalio.joyn.common.ui.widget;

import android.animation.ValueAnimator;

final class ListAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final CustomListView listView;

	ListAnimatorUpdateListener(CustomListView listView) {
		this.listView = listView;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animator) {
        CustomListView.invalidateQuickReturn(listView, true);
	}

}
