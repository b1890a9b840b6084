/*
 * Holds the ordered chat items behind a ChatAdapter and pairs each list change with the matching
 * adapter notification. The constructor registers the list as the adapter's item store. All
 * mutating methods and most lookups run under one static lock. getItem, isEmpty, getSize and
 * findAnchorItem read without it. Positions sent to the adapter come either from list indices or
 * from adapter.getPositionOf, so the two have to agree. handleXmsProviderUpdate reconciles a
 * provider snapshot: it refreshes known items, inserts new xMS items by server timestamp and drops
 * xMS items that have vanished.
 */
package com.meldalio.joyn.messaging.chat.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.meldalio.joyn.messaging.chat.ui.adapters.ChatAdapter;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import timber.log.Timber;

public final class ChatItemList implements ChatItemLookup {

    /**
     * Static, so every ChatItemList instance shares this one lock.
     */
    private static final Object LOCK = new Object();

    private ChatAdapter adapter;

    private List<ChatItem> items = new ArrayList<>();

    public ChatItemList(ChatAdapter adapter) {
        this.adapter = adapter;
        this.adapter.setItemStore(this);
    }

    public final ChatItem getItem(int position) {
        // An out-of-range position gives null rather than an exception. For example, with 3 items,
        // position 3 returns null.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public final ChatItem findLatestItem(HistoryId recordId) {
        synchronized (LOCK) {
            if (CollectionUtils.isNotEmpty(items)) {
                // Scans from the end, so the newest matching item wins. Items without media
                // content are skipped even when the id matches.
                for (int i = items.size() - 1; i >= 0; i--) {
                    ChatItem item = items.get(i);
                    if (item != null && item.hasMediaContent() && HistoryId.isSame(item.getHistoryId(), recordId)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }


    public final void insertItem(int position, ChatItem item) {
        synchronized (LOCK) {
            items.add(position, item);
            // The position must lie between 0 and the size, or add throws before any notification.
            adapter.notifyItemInserted(position);
        }
    }

    @UiThread
    public final void removeItem(ChatItem item) {
        synchronized (LOCK) {
            // The position is read while the item is still in the list.
            final int position = adapter.getPositionOf(item);
            items.remove(item);
            adapter.notifyItemRemoved(position);
            // When items follow the removed slot, everything from one row above it to the end is
            // rebound. For example, removing position 2 of 5 leaves 4 items, so rows 1 to 3
            // change. Removing the last item skips this step.
            if (items.size() > position) {
                int start = position > 0 ? position - 1 : 0;
                adapter.notifyItemRangeChanged(start, items.size() - start);
            }
            adapter.clearSelectionCounter();
        }
    }

    public final boolean isEmpty() {
        return items.isEmpty();
    }

    public final boolean mergeItems(List<ChatItem> addedItems) {
        boolean newMessagesFound = false;

        // A null or empty batch returns false without taking the lock.
        if (CollectionUtils.isEmpty(addedItems)) {
            return false;
        }

        synchronized (LOCK) {
            for (ChatItem item : addedItems) {
                // contains uses equals. A known item is only rebound and leaves the flag as it
                // was.
                if (items.contains(item)) {
                    int changedItemPos = adapter.getPositionOf(item);
                    adapter.notifyItemChanged(changedItemPos);
                    newMessagesFound |= false;
                } else {
                    items.add(item);
                    int posInserted = items.size() - 1;
                    adapter.notifyItemInserted(posInserted);
                    // The item that was last before the append is rebound too.
                    adapter.notifyItemChanged(posInserted - 1);
                    adapter.clearSelectionCounter();
                    newMessagesFound |= true;
                }
            }
        }

        return newMessagesFound;
    }

    public final int getSize() {
        return items.size();
    }

    @Override
    public final ChatItem getChatItem(HistoryId historyId) {
        synchronized (LOCK) {
            if (CollectionUtils.isNotEmpty(items)) {
                for (ChatItem item : items) {
                    // Returns the first match from the start, with no media requirement, unlike
                    // findLatestItem.
                    if (item != null && HistoryId.isSame(item.getHistoryId(), historyId)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    public final void prependItems(List<ChatItem> items) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        synchronized (LOCK) {
            // The parameter shadows the field: this.items is the list, and items is the batch. The
            // batch goes to the front in its given order.
            this.items.addAll(0, items);
            adapter.notifyItemRangeInserted(0, items.size());
        }
    }

    public final boolean containsItem(ChatItem item) {
        synchronized (LOCK) {
            return items.contains(item);
        }
    }


    public final int indexOfItem(ChatItem item) {
        synchronized (LOCK) {
            return items.indexOf(item);
        }
    }

    /**
     * For example, with A (the match), B (a link), C (a web video), D (neither), the result is A,
     * B, C. When nothing matches, the result is empty.
     */
    public final List<ChatItem> getItemsFrom(HistoryId historyId) {
        List<ChatItem> list = new ArrayList<>();

        synchronized (LOCK) {
            if (CollectionUtils.isNotEmpty(items)) {
                // Only the matching item and the link and web video items
                // directly following it are collected
                boolean found = false;
                for (ChatItem item : items) {
                    if (HistoryId.isSame(item.getHistoryId(), historyId)) {
                        list.add(item);
                        found = true;
                    } else if (!found || !item.hasUrl() && !item.isWebVideo()) {
                        if (found) {
                            break;
                        }
                    } else {
                        list.add(item);
                    }
                }
            }
        }

        return list;
    }

    public final void clear() {
        synchronized (LOCK) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares the given records of the provider with the list:
     *    <ol> <li> Items already in the list are notified to the adapter as changed.</li>
     *         <li> Missing items with media are inserted at their position.</li>
     *         <li> Items with media that are no longer among the records are removed.</li>
     *
     * @param properData the records of the provider; the first one is the lower bound of the compared range.
     * @return true if an item was inserted after the item at its position.
     */
    public final boolean handleXmsProviderUpdate(@NonNull List<ChatItem> properData) {
        final long startTime = System.currentTimeMillis();
        synchronized (LOCK) {
            // The first record only serves as the lower bound
            List<ChatItem> changedItems = new ArrayList<>(properData.subList(1, properData.size()));

            ListIterator<ChatItem> changedIterator = changedItems.listIterator();
            while (changedIterator.hasNext()) {
                ChatItem changed = changedIterator.next();
                // Matched records are dropped, so only records missing from the list remain.
                if (items.contains(changed)) {
                    // We found this item in our list, so it only needs to be refreshed.
                    int posInChatList = adapter.getPositionOf(changed);
                    adapter.notifyItemChanged(posInChatList);
                    changedIterator.remove();
                }
            }

            ChatItem oldestItem = properData.get(0);
            boolean listChanged = false;
            if (!changedItems.isEmpty()) {
                for (ChatItem added : changedItems) {
                    if (added.isXms()) {
                        for (int i = 0; i < items.size(); i++) {
                            ChatItem currentItem = items.get(i);
                            // Items older than the bound are passed over. If all items are older,
                            // or the list is empty, nothing is inserted.
                            if (currentItem.getServerTimestamp() < oldestItem.getServerTimestamp()) {
                                continue;
                            }
                            // Take a bound of 100 and a list of 100, 200, 300. An item at 250
                            // passes 100 and 200 and is inserted before 300 at index 2. An item at
                            // 350 reaches the last index, so i becomes 3: it is appended and
                            // listChanged turns true.
                            if (added.getServerTimestamp() >= currentItem.getServerTimestamp() && i != items.size() - 1) {
                                continue;
                            }

                            if (added.getServerTimestamp() >= currentItem.getServerTimestamp()) {
                                i++;
                                listChanged = true;
                            }
                            items.add(i, added);
                            adapter.notifyItemInserted(i);
                            Timber.d("handleXmsProviderUpdated - Item at position %s added: [%s]", i, added);
                            break;
                        }
                    }
                }
            }

            List<ChatItem> deleted = new ArrayList<>();
            for (ChatItem item : items) {
                // The bound record is itself in properData, so it is never deleted. Broadcast
                // items are kept even when absent.
                if (item.getServerTimestamp() >= oldestItem.getServerTimestamp() && item.isXms() && !properData.contains(item) && !item.isBroadcast()) {
                    deleted.add(item);
                }
            }
            if (!deleted.isEmpty()) {
                for (ChatItem toBeRemoved : deleted) {
                    int posInChatList = adapter.getPositionOf(toBeRemoved);
                    // remove(int) uses the adapter position as a list index.
                    items.remove(posInChatList);
                    adapter.notifyItemRemoved(posInChatList);
                    Timber.d("handleXmsProviderUpdated - Item removed: %s", toBeRemoved);
                }
            }
            Timber.d("handleXmsProviderUpdated - TotalTime: %s", System.currentTimeMillis() - startTime);
            return listChanged;
        }
    }

    public final int indexOfId(HistoryId historyId) {
        synchronized (LOCK) {
            if (CollectionUtils.isNotEmpty(items)) {
                for (int i = 0; i < items.size(); i++) {
                    ChatItem item = items.get(i);
                    if (item != null && HistoryId.isSame(item.getHistoryId(), historyId)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    @Nullable
    public final ChatItem findAnchorItem() {
        // Returns the first read item from the top, or null when none is read or the list is
        // empty.
        for (int i = 0; i < items.size(); i++) {
            ChatItem item = items.get(i);
            if (item.isRead()) {
                return item;
            }
        }
        return null;
    }
}
