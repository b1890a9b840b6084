/*
 * Declares the asynchronous operations for reading, paging, searching and deleting message history
 * and conversations, and for marking messages as displayed. Every lookup returns void and hands
 * its result to one of the three nested callback interfaces: EntriesLoadedCallback for lists of
 * WebEntry, ConversationsLoadedCallback for lists of WebConversation, and SimpleHistoryCallback
 * for success or failure. Paged calls take an index and a count, and the callbacks report through
 * hasMore whether more results remain.
 */
package com.calmetra.wmc.webaccess.interfaces;

import com.calmetra.wmc.webaccess.listeners.WebAccessHistoryEventsListener;
import com.calmetra.wmc.webaccess.objects.WebConversation;
import com.calmetra.wmc.webaccess.objects.WebEntry;

import java.util.List;
import java.util.Map;

public interface IWebAccessHistory {

	void messageDisplayed(WebEntry entry);

	void allMessagesDisplayed(String uri);

	void subscribe(WebAccessHistoryEventsListener WebAccessHistoryEventsListener);

	void unsubscribe();

	List<WebEntry> getCurrentCalls();

	void updateHistory(String uri, long lastUpdate, EntriesLoadedCallback callback);

	void getHistory(String uri, int index, int count, Map<String , List<String>> filter, EntriesLoadedCallback entriesLoadedCallback);

	void deleteMessages(String conversationUri, Boolean allMsgs, List<WebEntry> entries, SimpleHistoryCallback callback);

	void getConversations(int index, int count, ConversationsLoadedCallback callback);

	void getConversation(String conversationUri, ConversationsLoadedCallback callback);

	void updateConversations(long lastUpdate, ConversationsLoadedCallback callback);

	void searchConversations(String query, ConversationsLoadedCallback callback);

	interface SimpleHistoryCallback{
		void onResult(boolean success, int error_code, String reason);
	}

	interface EntriesLoadedCallback{
		/**
		 * Alongside hasMore, total is passed so a caller can size its view without fetching every
		 * page.
		 */
		void onEntriesLoaded(List<WebEntry> entries, boolean hasMore, int total);
	}

	interface ConversationsLoadedCallback{
		void onConversationsLoaded(List<WebConversation> conversations, boolean hasMore);
	}
}
