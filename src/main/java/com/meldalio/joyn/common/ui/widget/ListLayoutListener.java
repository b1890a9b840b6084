package com.meldalio.joyn.common.ui.widget;

import android.view.ViewTreeObserver;

final class ListLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final CustomListView listView;

	ListLayoutListener(CustomListView listView) {
		this.listView = listView;
	}

	@Override
	public void onGlobalLayout() {
        // The height is read after every layout. access$3000 runs only once that height is
        // positive.
        listView.quickReturnHeight = listView.quickReturnView.getHeight();
        CustomListView.access$2500(listView);
        if (listView.quickReturnHeight > 0) { 
        	CustomListView.access$3000(listView);
        }
	}

}
