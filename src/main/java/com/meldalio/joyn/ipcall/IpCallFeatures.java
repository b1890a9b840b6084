/*
 * Registers the IP call screens with ComponentsEnabler: one activity by its class name string and
 * two by class reference.
 */
package com.meldalio.joyn.ipcall;

import android.content.Context;

import com.meldalio.joyn.ComponentsEnabler;
import com.meldalio.joyn.ipcall.ui.activities.VideoCallActivity;
import com.meldalio.joyn.ipcall.ui.activities.VideoCallHistoryActivity;

public final class IpCallFeatures extends ComponentsEnabler {
	public IpCallFeatures(Context context) {
		super(context);
	}

	@Override
	protected final void registerComponents() {
		// Referenced by name, so this entry is not checked at compile time.
		addComponent("com.meldalio.joyn.JoynSplashVideoCallActivity");
		addComponent(VideoCallActivity.class);
		addComponent(VideoCallHistoryActivity.class);
	}
}
