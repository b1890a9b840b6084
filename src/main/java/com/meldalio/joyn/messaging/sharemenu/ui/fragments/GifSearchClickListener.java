package com.meldalio.joyn.messaging.sharemenu.ui.fragments;

import android.view.View;

final class GifSearchClickListener implements View.OnClickListener {

	final GifMenuFragment fragment;

	GifSearchClickListener(GifMenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		// Closes the menu with the keyboard flag true, while the event handlers pass false, and
		// starts the search.
		if (fragment.activity instanceof GifMenuFragment.GifMenuHost) {
			((GifMenuFragment.GifMenuHost) fragment.activity).setMenuVisible(false, true);
		}
		fragment.onSearchStarted();
	}
}
