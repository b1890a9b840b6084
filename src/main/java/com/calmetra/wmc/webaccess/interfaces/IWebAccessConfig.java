/*
 * Almost every member is a synchronous getter for a flag, a size or a string setting. getGcmToken
 * instead answers through GcmTokenCallback. enableSmsWithLink, subscribe and unsubscribe return
 * nothing. Support flags are split by channel: IM, SMS and group chat for file transfer, location
 * and stickers, plus IP and GSM variants for calls.
 */
package com.calmetra.wmc.webaccess.interfaces;

import com.calmetra.wmc.webaccess.listeners.WebAccessConfigEventsListener;

/**
 * Application settings, permissions and capabilities the web client is told about in its
 * configuration, plus the push token.
 */
public interface IWebAccessConfig {

	boolean canAcceptGSMCalls();

	boolean canAcceptIPCalls();

	boolean canHangUpGSMCalls();

	boolean canHangUpIPCalls();

	void enableSmsWithLink();

	boolean ftCapAlwaysOn();

	String getApplicationVersion();

	String getBotContentType();

	String getBotGwUrl();

	String getBotInternalContentType();

	/**
	 * Chat and group chat message sizes are separate limits, each an int.
	 */
	int getChatMessageMaxSize();

	String getDefaultCountryCode();

	String getFTHTTTPPassword();

	String getFTHTTTPUri();

	String getFTHTTTPUsername();

	/**
	 * Two file transfer sizes: the maximum, and a lower size at which a warning applies.
	 */
	int getFileTransferMaxSize();

	int getFileTransferWarningSize();

	void getGcmToken(GcmTokenCallback callback);

	int getGroupChatMessageMaxSize();

	int getMaxGroupChatSize();

	String getOrderType();

	boolean hasContactsPermission();

	boolean hasFileAuth();

	boolean hasPhonePermission();

	boolean hasSmsPermission();

	boolean hasStoragePermission();

	boolean imCapAlwaysOn();

	boolean isDefaultPhoneApp();

	boolean isDefaultSmsApp();

	boolean isRegistered();

	boolean isSmsWithDownloadLinkEnabled();

	/**
	 * The listener's onUpdatedConfig and onUpdatedGcmToken carry no data, so the values here must
	 * be read again after them.
	 */
	void subscribe(WebAccessConfigEventsListener listener);

	boolean supportsFileTransferGroupChat();

	boolean supportsFileTransferIM();

	boolean supportsFileTransferSMS();

	boolean supportsGSMVideoCalls();

	boolean supportsGSMVoiceCalls();

	boolean supportsGroupChat();

	boolean supportsIM();

	boolean supportsIPVideoCalls();

	boolean supportsIPVoiceCalls();

	boolean supportsLocationGroupChat();

	boolean supportsLocationIM();

	boolean supportsLocationSMS();

	boolean supportsPostCall();

	boolean supportsPostCallSMS();

	boolean supportsPreCall();

	boolean supportsPreCallSMS();

	boolean supportsSMS();

	boolean supportsStickersGroupChat();

	boolean supportsStickersIM();

	boolean supportsStickersSMS();

	void unsubscribe();

	/**
	 * success tells whether pushId came with a token.
	 */
	interface GcmTokenCallback {
		void onGcmToken(boolean success, String pushId);
	}
}
