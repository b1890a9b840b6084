/*
 * Dismisses the tooltip popup only while its content view is attached, so late or repeated runs do
 * nothing.
 */
package com.meldalio.joyn.common.ui.widget;

import android.support.v4.view.ViewCompat;

final class DismissRunnable implements Runnable {
	final Tooltip tooltip ;

	DismissRunnable(Tooltip tooltip) {
		this.tooltip = tooltip;
	}

	@Override
	public void run() {
		if (ViewCompat.isAttachedToWindow(tooltip.popup.getContentView())) {
			tooltip.popup.dismiss();
		}
	}
}
