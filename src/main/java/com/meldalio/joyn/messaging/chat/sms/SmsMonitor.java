/*
 * Watches the system SMS content provider and forwards every change notification to one listener,
 * with no details about what changed. onStart registers a content observer for the SMS URI and its
 * descendants, and onStop unregisters it. The running flag makes repeated starts harmless, and
 * stopping resets both flags even when unregistering fails. The listener is fixed by the
 * constructor, so a null listener silently drops changes.
 */
package com.meldalio.joyn.messaging.chat.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.meldalio.rcslib.utils.LifecycleCallback;
import timber.log.Timber;

/**
 * SMS monitor 
 */
public final class SmsMonitor implements LifecycleCallback {
	private static final Uri SMS_URI = Uri.parse("content://sms");
	private Context context;
	/**
	 * One observer instance is reused across start and stop cycles, so unregistering removes
	 * exactly the object that onStart registered.
	 */
	private SmsObserver observer = new SmsObserver();
	private boolean running = false;
	private boolean registered = false;
	private SmsChangeListener listener;

	/**
	 *	SMS change listener
	 */
	public interface SmsChangeListener {
		void onChanged();
	}

	private final class SmsObserver extends ContentObserver {
		public SmsObserver() {
			// A null handler means onChange is not posted to any particular thread, so the
			// listener must not assume it runs on the main thread.
			super(null);
		}

		@Override
		public final void onChange(boolean selfChange) {
			if (listener != null) {
				listener.onChanged();
			}
		}
	}

	/**
	 * Constructor
	 *
	 * @param context Context
	 * @param listener Change listener
	 */
	public SmsMonitor(SmsChangeListener listener, Context context) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public final void onStart() {
		// Guards against double registration: a second onStart before onStop returns here instead
		// of adding the same observer again.
		if (running) {
			return;
		}
		running = true;
		// Passing true also reports changes to child URIs, such as a single message row under the
		// SMS URI.
		context.getContentResolver().registerContentObserver(SMS_URI, true, observer);
		registered = true;
		Timber.d("Monitor started!");
	}

	@Override
	public final void onStop() {
		// Any exception from unregistering is only logged, so the flags below are still reset and
		// a later onStart can register again.
		try {
			context.getContentResolver().unregisterContentObserver(observer);
		} catch (Exception e) {
			Timber.d("Content observer not registered");
		}

		running = false;
		registered = false;
		Timber.d("Monitor stopped!");
	}
}
