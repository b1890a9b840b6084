package com.brasavik.rcs.utils;

import com.brasavik.rcs.provider.settings.OemCustomization;

/**
 * Periodic refresher whose action is derived from {@link #toString()}, which sub-classes must override so that
 * it returns a unique value.
 */
public abstract class MultiPeriodicRefresher extends PeriodicRefresher {
	@Override
	protected String getAction() {
		// Subclasses must return distinct toString values; otherwise two refreshers end up with
		// the same action.
		return OemCustomization.customizeString(this.toString());
	}
}
