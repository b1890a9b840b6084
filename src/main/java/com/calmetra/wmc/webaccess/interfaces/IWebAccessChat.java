/*
 * Existing messages and file transfers are addressed by an int message id, conversations and group
 * chats by a string id or peer. New messages are passed in as WebEntry objects. Most operations
 * answer through one of the nested callbacks. getCachedCapabilities and getMutedGroups return at
 * once, and leaveGroupChat, muteGroup, unmuteGroup, sendIsTyping, onActiveChat and onFocusChanged
 * return nothing and take no callback.
 */
package com.calmetra.wmc.webaccess.interfaces;

import android.util.Pair;

import com.calmetra.wmc.webaccess.listeners.WebAccessChatEventsListener;
import com.calmetra.wmc.webaccess.objects.WebCapabilities;
import com.calmetra.wmc.webaccess.objects.WebEntry;

import java.io.File;
import java.util.List;

/**
 * Chat operations the web client asks for. Results come back through the nested callbacks.
 */
public interface IWebAccessChat {

	void acceptFileTransfer(int msgId, SimpleChatCallback callback);

	void cancelFileTransfer(int msgId, SimpleChatCallback callback);

	void createGroupChat(String subject, List<String> participants, GroupChatCreatedCallback callback);

	void forward(String peer, String tech, List<WebEntry> entries, SimpleChatCallback callback);

	/**
	 * Returns what is already known at once. getCapabilities instead delivers its answer later
	 * through CapabilitiesCallback.
	 */
	WebCapabilities getCachedCapabilities(String peer);

	void getCapabilities(String peer, CapabilitiesCallback callback);

	/**
	 * The answer arrives as a File with its MIME type, not as bytes.
	 */
	void getFileTransferContent(int msgId, String type, String content, GetFileTransferContentCallback callback);

	/**
	 * Each pair is a group chat id and the end of its mute.
	 */
	List<Pair<String, Long>> getMutedGroups();

	void inviteParticipants(String peer, List<String> participants, SimpleChatCallback callback);

	void leaveGroupChat(String id);

	/**
	 * The duration is a long. getMutedGroups reports the end of each mute, not this duration.
	 */
	void muteGroup(String id, long duration);

	void onActiveChat(String id);

	void onFocusChanged(boolean hasFocus);

	void resumeFileTransfer(int msgId, SimpleChatCallback callback);

	void sendFileTransfer(WebEntry data, SendMessageCallback callback);

	void sendIsTyping(String id, boolean isTyping);

	void sendLocation(WebEntry data, SendMessageCallback callback);

	void sendTextMessage(WebEntry data, SendMessageCallback callback);

	/**
	 * Registers one events listener. unsubscribe takes no argument.
	 */
	void subscribe(WebAccessChatEventsListener listener);

	void unmuteGroup(String id);

	void unsubscribe();

	interface SimpleChatCallback {
		void onResult(boolean success, int code, String info);
	}

	interface CapabilitiesCallback {
		void onCapabilities(WebCapabilities capabilities);
	}

	/**
	 * Gives the id of the created group chat, which the group methods here take as their string
	 * id.
	 */
	interface GroupChatCreatedCallback {
		void onGroupChatCreated(String groupChatId);
	}

	interface GetFileTransferContentCallback {
		void onFile(File file, String mimeType);
	}

	/**
	 * onMessageSent hands back the message as a WebEntry. onFailed gives a code and a cause
	 * instead.
	 */
	interface SendMessageCallback {
		void onFailed(int code, String cause);

		void onMessageSent(WebEntry message);
	}
}
