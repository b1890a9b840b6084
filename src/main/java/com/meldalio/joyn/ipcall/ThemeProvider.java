/*
 * Gives IpCallNotifier an accent colour resource taken from the user's saved UI theme, using theme
 * id 4 when none is stored.
 */
package com.meldalio.joyn.ipcall;

import android.content.Context;

import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.preferences.JoynPreferences;

final class ThemeProvider implements IpCallNotifier.ColorProvider {

	final IpCallModule module;

	final Context context;

	ThemeProvider(IpCallModule module, Context context) {
		this.module = module;
		this.context = context;
	}

	@Override
	public int getColorRes() {
		int themeId = JoynPreferences.getIntPref(this.context, "pref_ui_theme", 4);
		return ThemeUtils.getAccentColor(themeId);
	}
}
