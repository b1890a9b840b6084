/*
 * Provides UI helpers: the theme's action bar height in pixels, with 56dp used when the attribute
 * does not resolve, and a localized "last active" string built from a minutes-ago value. For that
 * string, -1 means offline and 0 means active. Values under an hour show minutes, values under
 * five hours show hours and minutes, and older values show yesterday, a full date or a time of
 * day.
 */
package com.meldalio.joyn.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.Calendar;

/**
 * Helper class containing utility methods for UI.
 */
public final class UiHelper {

	/**
	 * Get the action bar size
	 *
	 * @return ActionBar size in pixels
	 */
	public static int getActionBarSize(Context context) {
		// fallback == 56dp
		int result = ViewUtils.dpToPx(context, 56.0F);
		TypedValue typedValue = new TypedValue();
		if (context.getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
			int actionbarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources()
					.getDisplayMetrics());
			result = actionbarSize;
		}
		return result;
	}

	/**
	 * Format last active string
	 *
	 * @param value in minutes
	 * @return formatted last active time string
	 */
	public static String formatLastActive(final Context context, final long value) {
		// Values below -1 return null, so callers must handle a null string.
		if (value < -1) {
			return null;
		}
		Resources res = context.getResources();
		Calendar date = Calendar.getInstance();
		Calendar msgDate = Calendar.getInstance();
		// Turns the minute count into an absolute time, so 90 minutes becomes the current time
		// minus 5,400,000 ms.
		long lastMsgTime = System.currentTimeMillis() - 1000 * 60 * value;
		msgDate.setTimeInMillis(lastMsgTime);

		if (value == -1) {
			// Offline
			return res.getString(R.string.last_active_offline);
		} else if (value == 0) {
			// Active
			return context.getResources().getString(R.string.last_active_active);
		} else if(value < 60) {
			int count = (int)value;
			return res.getString(R.string.last_active_minutes, value,
					res.getQuantityString(R.plurals.last_seen_minutes,count));
		} else if (value < 60*5) {
			// value / 60 is long division, so 135 minutes gives 2 hours and 15 minutes.
			int hours = (int) Math.ceil(value / 60);
			int minutes = (int) Math.ceil(value % 60);
			return context.getResources().getString(R.string.last_active_hours_and_minutes, hours, 
					res.getQuantityString(R.plurals.last_seen_hour, hours), minutes, 
					res.getQuantityString(R.plurals.last_seen_minutes, minutes));
		} else {
			if (DateTimeUtils.isYesterday(lastMsgTime)) {
				String timeStr = context.getResources().getString(R.string.date_yesterday) + 
						DateTimeUtils.formatTime(msgDate.getTimeInMillis(), " HH:mm");
				return context.getResources().getString(R.string.last_active_default, timeStr);
			} else if (DateTimeUtils.daysBetween(lastMsgTime, date.getTimeInMillis()) > 1) {
				String timeStr = DateTimeUtils.formatTime(msgDate.getTimeInMillis(), "dd.MM.yyyy HH:mm");
				return context.getResources().getString(R.string.last_active_default, timeStr);
			} else {
				String timeStr = DateTimeUtils.formatTime(msgDate.getTimeInMillis(), "HH:mm");
				return context.getResources().getString(R.string.last_active_default, timeStr);
			}
		}
	}
}
