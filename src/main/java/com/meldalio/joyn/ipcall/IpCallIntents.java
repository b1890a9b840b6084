/*
 * Builds the intents that drive VideoCallActivity: starting audio or video calls, answering an
 * invitation, and reporting an incoming-call result. Every extra is a key string ending in
 * ".extra.ipcall", and the number is always passed as its plain string.
 */
package com.meldalio.joyn.ipcall;

import android.content.Context;
import android.content.Intent;

import com.meldalio.joyn.ipcall.ui.activities.VideoCallActivity;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

final public class IpCallIntents {

	/**
	 * Opens the call screen with no action and no extras.
	 */
	public static Intent getIpCallIntent(Context context) {
		return createBaseIntent(context);
	}

	public static Intent createAudioCallIntent(Context context, PhoneNumber number) {
		Intent intent = createBaseIntent(context);
		intent.setAction("startAudioCall.action.ipcall");
		intent.putExtra("contact.extra.ipcall", number.getNumber());
		return intent;
	}


	public static Intent createAnswerCallIntent(Context context, final PhoneNumber number, String sessionId, String videoType) {
		Intent intent = createBaseIntent(context);
		intent.setAction("answerCall.action.ipcall");
		intent.putExtra("contact.extra.ipcall", number.getNumber());
		intent.putExtra("sessionId.extra.ipcall", sessionId);
		intent.putExtra("videoType.extra.ipcall", videoType);
		intent.putExtra("incomingCall.extra.ipcall", true);
		return intent;
	}

	/**
	 * An accepted call goes to VideoCallActivity. A rejected one is an implicit intent carrying
	 * only the action, restricted to this app's package, so it names no component.
	 */
	public static Intent createIncomingCallResultIntent(Context context, PhoneNumber remoteParty, String sessionId, boolean accepted) {
		Intent intent;
		if (accepted) {
			intent = createBaseIntent(context);
			intent.setAction("incomingCallAccepted.action.ipcall");
		} else {
			intent = new Intent("incomingCallRejected.action.ipcall");
			intent.setPackage(context.getPackageName());
		}
		intent.putExtra("contact.extra.ipcall", remoteParty.getNumber());
		intent.putExtra("sessionId.extra.ipcall", sessionId);
		return intent;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as IpCallSession's, start the
	 * screen. SINGLE_TOP together with CLEAR_TOP makes an existing VideoCallActivity on top
	 * receive the new intent instead of a second instance being stacked.
	 */
	private static Intent createBaseIntent(Context context) {
		Intent intent = new Intent(context, VideoCallActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public static Intent createVideoCallIntent(Context context, final PhoneNumber phoneNumber) {
		Intent intent = createBaseIntent(context);
		intent.setAction("startVideoCall.action.ipcall");
		intent.putExtra("contact.extra.ipcall", phoneNumber.getNumber());
		return intent;
	}
}
