/*
 * Toggles the gallery's floating button as the permission state changes. On grant it shows the
 * button only when the fragment is in quick share mode; when permissions are missing it hides the
 * button with GONE in any mode. Each callback looks the button up in the fragment's current view
 * and does nothing when there is no view.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.fragments;

import android.support.design.widget.FloatingActionButton;
import android.view.View;

import com.meldalio.joyn.ResourceIds;
import com.meldalio.joyn.permissions.ui.PermissionRequester;

public final class GalleryPermissionCallback implements PermissionRequester.StateListener {

	final GalleryFragment fragment;

	GalleryPermissionCallback(GalleryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onPermissionsGranted() {

		if (fragment.isQuickShare()) {
			FloatingActionButton mButton = (FloatingActionButton) (fragment.getView() == null ? null : fragment.getView().findViewById(ResourceIds.ViewIds.galleryFab));
			if (mButton != null) {
				mButton.show();
			}
		}
	}

	@Override
	public final void onPermissionsMissing() {
		FloatingActionButton mButton = (FloatingActionButton) (fragment.getView() == null ? null : fragment.getView().findViewById(ResourceIds.ViewIds.galleryFab));
		if (mButton != null) {
			mButton.setVisibility(View.GONE);
		}
	}

}
