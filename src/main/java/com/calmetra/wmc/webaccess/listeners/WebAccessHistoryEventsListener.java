/*
 * Entries come as WebEntry. Deletions give the removed entries, their peer and a lastItem entry,
 * and onUnreadCountUpdated gives one peer's new count.
 */
package com.calmetra.wmc.webaccess.listeners;

import com.calmetra.wmc.webaccess.objects.WebEntry;

import java.util.List;

public interface WebAccessHistoryEventsListener {

	void onCall(WebEntry entry);

	void onConversationsDeleted(List<String> peers);

	void onEntryAdded(WebEntry entry);

	void onEntryUpdated(WebEntry entry);

	void onMessagesDeleted(List<WebEntry> deletedItems, String peer, WebEntry lastItem);

	void onUnreadCountUpdated(String peer, int unread);
}
