package com.meldalio.joyn.common.ui.widget;

import android.view.ViewTreeObserver;

final class ListLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final CustomListView listView;

	ListLayoutListener(CustomListView listView) {
		this.listView = listView;
	}

	@Override
	public void onGlobalLayout() {
        // The height is read after every layout. createAnimators runs only once that height is
        // positive.
        listView.quickReturnHeight = listView.quickReturnView.getHeight();
        CustomListView.measureItemOffsets(listView);
        if (listView.quickReturnHeight > 0) { 
        	CustomListView.createAnimators(listView);
        }
	}

}
