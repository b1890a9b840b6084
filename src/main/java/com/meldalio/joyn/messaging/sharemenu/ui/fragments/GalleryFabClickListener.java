/*
 * Handles clicks on the gallery's floating button. With at least one item selected, it asks the
 * fragment to share the selection; otherwise it opens a file picker for the fragment's activity
 * with request code 5.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.fragments;

import android.app.Activity;
import android.view.View;

import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.ui.widget.list.MultiSelectController;

final class GalleryFabClickListener implements View.OnClickListener {

	final GalleryFragment fragment;

	GalleryFabClickListener(GalleryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		MultiSelectController multiSelectController = fragment.getSelectionManager();
		if (multiSelectController != null && multiSelectController.hasSelection()) {
			fragment.performShare();
		} else {
			IntentLauncher.pickFile((Activity) fragment.getActivity(), 5);
		}
	}
}
