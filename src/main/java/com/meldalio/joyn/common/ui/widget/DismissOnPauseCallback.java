/*
 * Dismisses a tooltip when its own host activity pauses, then unregisters itself so that it fires
 * at most once.
 */
package com.meldalio.joyn.common.ui.widget;

import android.app.Activity;

import com.meldalio.joyn.ActivityLifecycleAdapter;

final class DismissOnPauseCallback extends ActivityLifecycleAdapter {
	final Activity activity;
	final Tooltip tooltip;

	DismissOnPauseCallback(Tooltip tooltip, Activity activity) {
		this.tooltip = tooltip;
		this.activity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Callbacks arrive for every activity in the application, so only the host counts.
		if (this.activity == activity) {
			tooltip.dismissRunnable.run();
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
		}
	}
}
