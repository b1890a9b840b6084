package com.meldalio.joyn.messaging.chat.ui

import android.util.Pair
import com.meldalio.joyn.messaging.chat.ui.adapters.ChatAdapter
import timber.log.Timber

class ChatWordSearcher(private val chatListAdapter: ChatAdapter) {


    /**
     * Null while no search is active; searchWord clears it before every search.
     */
    private var chatWordMatch: SelectionCursor? = null

    /**
     * Given the current chat item, look for its position within the current
     * array of matches. If the chat item is part of the array of matches, the current match
     * index as well as the total match count is populated as a pair of Integers.
     * If the item is not within the match array or there is no current chat word match,
     * the current match index/count pair will be null. See [SelectionCursor]
     *
     * @param item The current chat item being rendered.
     * @return Null if the item is not part of the array of matches, otherwise a pair
     * of integers containing the current match index and the total match count.
     */
    fun findItemPosition(item: ChatItem?): Pair<Int, Int>? {
        // With no active search the count is 0, so the loop is skipped and null is returned; the
        // !! below only runs when chatWordMatch was non-null here.
        val count = chatWordMatch?.count ?: 0

        for (i in 0 until count) {
            val integer = chatWordMatch!!.ids[i]
            val itemData = chatListAdapter.getItem(integer)

            // Items are compared with equals, not by position.
            if (item == itemData)
                // The index is 1-based for display, e.g. a match at i = 2 out of 5 gives (3, 5).
                return Pair(i + 1, count)
        }

        return null
    }

    /**
     * Redraws the chat words listener/search box given the chat words matches have been
     * updated.
     * @return A boolean value indicating whether the chat words matches have items.
     */
    fun refreshMatches(): Boolean {
        return refreshWithListener(null)
    }

    /**
     * Given a match listener, redraws the chat words listener/search box.
     * @param matchListener a match listener object which provides an updater callback
     * (searcher updates/refreshes on chat adapter updates).
     * @return A boolean value indicating whether the chat words matches have items.
     */
    fun refreshWithListener(matchListener: MatchListener?): Boolean {
        // Without a search every value falls back to 0 or false, so the listener is still told
        // there is nothing to show.
        val hasItems = chatWordMatch?.hasItems() ?: false
        val count = chatWordMatch?.count ?: 0
        val isAtFirst = chatWordMatch?.isAtFirst ?: false
        val isAtLast = chatWordMatch?.isAtLast ?: false
        matchListener?.onMatchUpdated(count, isAtFirst, isAtLast)
        return hasItems
    }

    /**
     * Inspects if there are more matches to the chat word matches array and moves to the
     * next match if there is one. The listener callback receives the result as well as the
     * current adapter position.
     *
     * @param resultListener A callback invoked with the result.
     * @return True if there is a next match, false otherwise.
     */
    fun checkNextMatch(resultListener: ResultListener?): Boolean {
        // The elvis binds before &&, so the cursor only moves when there are items.
        val checkNextMatch = (chatWordMatch?.hasItems()?:false &&
                (chatWordMatch?.moveToNext() == true))
        // The listener is called even when the move failed, with the cursor's current id, or null
        // when there is no search.
        resultListener?.onResultUpdated(checkNextMatch,chatWordMatch?.currentId)
        return checkNextMatch
    }

    /**
     * Inspects if there are previous matches to the chat word matches array and moves to the
     * previous match if there is one. The listener callback receives the result as well as
     * the current adapter position.
     *
     * @param resultListener A callback invoked with the result.
     * @return True if there is a previous match, false otherwise.
     */
    fun checkPreviousMatch(resultListener: ResultListener?): Boolean {
        val checkPrevious = (chatWordMatch?.hasItems()?:false&&
                (chatWordMatch?.moveToPrevious() == true))
        resultListener?.onResultUpdated(checkPrevious, chatWordMatch?.currentId)
        return checkPrevious
    }

    /**
     * Populates and loads the chat word matches array given a search word.
     *
     * @param word The search word.
     * @param resultListener A callback invoked with the first match if there are matches.
     * @return True if the search word has matches, false otherwise.
     */
    fun searchWord(word: String, resultListener: ResultListener?): Boolean {
        // A blank or unmatched word leaves no active search, which also makes a later
        // rebuildMatches do nothing.
        chatWordMatch = null
        if (word.isBlank())
            return false

        val items = arrayListOf<Int>()
        // Stored values are adapter positions, valid only until the adapter contents change;
        // rebuildMatches re-runs the search for that case.
        for (i in 0 until chatListAdapter.itemCount) {
            var chatItem = chatListAdapter.getItem(i)
            if (chatItem != null && chatItem.hasText())
                // Case-insensitive substring match, so "HI" matches "this".
                if (chatItem.content?.contains(word, ignoreCase = true) == true)
                    items.add(i)
        }
        if (items.isEmpty())
            return false
        else {
            // Positions are stored in ascending adapter order.
            chatWordMatch = SelectionCursor(word, items.toTypedArray())
            var isCurrentMatchIndex: Boolean = false
            if (chatWordMatch?.hasItems() == true) {
                isCurrentMatchIndex = (chatWordMatch?.moveToFirst() == true)
            }
            // The listener is only called when at least one match exists.
            resultListener?.onResultUpdated(isCurrentMatchIndex, chatWordMatch?.currentId)
            return true
        }
    }

    /**
     * Cleans up and re-builds the chat-word matches array in case of a data/contents refresh on
     * the chat adapter.
     */
    fun rebuildMatches() {
        val matches = chatWordMatch ?: return
        val word: String = matches.label
        // If the word no longer matches anything, the search is cleared.
        val rebuildSuccessful = searchWord(word, null)
        Timber.d(when (rebuildSuccessful) {
            true -> "Chat word matches rebuilt."
            else -> "Unsuccessful rebuild of chat word matches."
        })
    }

    /**
     * @return The current search word.
     */
    fun getCurrentWord(): String? = chatWordMatch?.label

    companion object {
        /**
         * Lets Java callers use matchWord without going through Companion.
         */
        @JvmStatic
        fun matchWord(searcher: ChatWordSearcher, searchWord: String): Boolean {
            return searcher.searchWord(searchWord, null)
        }
    }


    /**
     * Update the views to reflect the current word matches.
     */
    interface MatchListener {
        /**
         * Update the views to reflect the current word matches.
         *
         * @param count total number of matches
         * @param isFirst signal if current index is the first of the matches
         * @param isLast signal if current index is the last of the matches
         */
        fun onMatchUpdated(count: Int, isFirst: Boolean, isLast: Boolean)
    }

    interface ResultListener {
        fun onResultUpdated(match: Boolean, adapterPos: Int?)
    }
}
