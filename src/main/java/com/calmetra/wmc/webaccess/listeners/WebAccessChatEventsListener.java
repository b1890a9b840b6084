/*
 * Group participant updates come as pairs of a WebUri and its WebState. Typing events name the
 * peer with a contact id, and the participant form adds the number. onGroupChatMuted carries a
 * long duration, while onGroupChatUnmuted carries only the peer. Capabilities arrive whole as
 * WebCapabilities.
 */
package com.calmetra.wmc.webaccess.listeners;

import android.util.Pair;

import com.calmetra.wmc.webaccess.objects.WebCapabilities;
import com.calmetra.wmc.webaccess.objects.WebConversation;
import com.calmetra.wmc.webaccess.objects.WebState;
import com.calmetra.wmc.webaccess.objects.WebUri;

import java.util.List;

public interface WebAccessChatEventsListener {

	void onCapabilitiesUpdate(WebCapabilities capabilities);

	void onCurrentActiveChat(String peer);

	void onEventGroupChatParticipantsUpdated(String peer, List<Pair<WebUri, WebState>> participants);

	void onEventGroupChatUpdated(WebConversation conversation);

	void onEventParticipantIsTyping(String peer, long contactId, String number, boolean isTyping);

	void onEventUserIsTyping(long contactId, String peer, boolean isTyping);

	void onGroupChatMuted(String peer, long duration);

	void onGroupChatUnmuted(String peer);
}
