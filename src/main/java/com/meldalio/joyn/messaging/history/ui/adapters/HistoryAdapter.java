/*
 * Binds the history list's rows from a cursor that is either the loader's thread cursor or a
 * SearchResultCursor made by the filter, which the adapter closes itself when it is replaced. The
 * position helpers read a row's thread columns, or for a message found by the search its
 * ChatMessage, and the list's callers use them to tell rows apart. Deleting a row records its item
 * id in pendingDeletes and its action in undoActions. bindView redraws such rows with the undo
 * bar, and flushPendingDeletes later runs and forgets the actions. The constructor's inject call
 * fills contactManager, which binding needs for names.
 */
package com.meldalio.joyn.messaging.history.ui.adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavik.rcs.provider.threads.RichMessagingThreads;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.DateTimeUtils;
import com.meldalio.joyn.common.ui.widget.CustomListView;
import com.meldalio.joyn.common.ui.widget.SearchResultCursor;
import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.ChatMessageType;
import com.meldalio.rcslib.core.api.messaging.ConversationType;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import com.meldalio.rcslib.core.api.messaging.Messages;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.ui.mediamenu.EmojiManager;
import com.meldalio.rcslib.utils.ViewUtils;
import com.meldalio.rcslib.webaccess.WebHistoryAdapter;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * The conversation list of the history screen: one row per thread (or, while searching, the
 * matching threads and messages under section headers). Deleting a row first shows an undo bar;
 * the delete itself runs when the undo expires, which is when the list is scrolled or left.
 */
public final class HistoryAdapter extends CursorAdapter implements CustomListView.ViewListener {

    /**
     * The delete of a row, run once its undo expires.
     */
    public interface UndoAction2 {
        /**
         * Called once per pending row by flushPendingDeletes; a RuntimeException thrown here is
         * logged, and the remaining deletes still run.
         */
        void onUndoExpired();

        /**
         * The undo bar's text, read by showUndo and again on every rebind of a pending row.
         */
        String getUndoMessage();
    }

    // Injected by HistoryAdapterMembersInjector
    public ContactsApi2 contactManager;
    public MessagingApi3 messageManager;
    public ChatManager chatManager;
    /**
     * May be null; bindThread then shows the plain preview without emoji spans.
     */
    public EmojiManager mediaMenu;

    /** The thread cursor of the loader; the list shows it, or a search over it. */
    public Cursor cursor;

    /** Ids of the rows whose delete waits for its undo to expire. */
    final Set<Long> pendingDeletes = new HashSet<>();
    /**
     * Keyed by the same item ids as pendingDeletes; the linked map makes flushPendingDeletes run
     * the deletes in the order showUndo recorded them.
     */
    private final Map<Long, UndoAction2> undoActions = new LinkedHashMap<>();

    private LayoutInflater inflater;
    private boolean activatable;
    /**
     * Starts false, so names are first-name-first until setGroupMode says otherwise.
     */
    private boolean lastNameFirst;

    public HistoryAdapter(Context context) {
        // No cursor and no flags: nothing is shown until changeCursorWithQuery, and the adapter
        // does not requery on its own.
        super(context, null, 0);
        RcsApplication.getRcsComponent().inject(this);
        this.inflater = LayoutInflater.from(context);
        // changeCursorWithQuery runs this provider's runQuery to build the search cursor.
        setFilterQueryProvider(new HistoryFilterQueryProvider(this));
    }

    /**
     * The rows hold the views of a history row and its running undo animation.
     */
    public static final class ViewHolder {
        View detailsLayout;
        View undoLayout;
        View unreadContainer;
        TextView headerView;
        TextView titleView;
        TextView snippetView;
        TextView dateView;
        TextView unreadCountView;
        TextView undoText;
        View undoButton;
        /**
         * The undo slide started by showUndo, or null; resetViewHolderAnimations cancels and drops
         * it.
         */
        AnimatorSet animator;
    }

    // ---------------------------------------------------------------------------------------------
    // Cursor
    // ---------------------------------------------------------------------------------------------

    /**
     * Shows the cursor, filtered by the query when there is one.
     */
    public final void changeCursorWithQuery(Cursor newCursor, String query) {
        // Kept even while a search result is on screen, so it always refers to the loader's
        // cursor.
        this.cursor = newCursor;
        // The filter searches the adapter's cursor: the full history, not the last search's result
        closeIfFiltered(swapCursor(newCursor));
        // A query of only spaces trims to empty and leaves the full history shown.
        if (newCursor != null && query != null && !query.trim().isEmpty()) {
            // The cursor swapped out here is newCursor, the loader's, so it is deliberately not
            // closed.
            swapCursor(getFilterQueryProvider().runQuery(query.trim()));
        }
    }

    public final void clearCursor() {
        this.cursor = null;
        // Closes a search result that was showing; a loader cursor is left to the loader.
        closeIfFiltered(swapCursor(null));
    }

    /**
     * Search results belong to the adapter; the loader's cursor belongs to the loader.
     */
    private void closeIfFiltered(Cursor old) {
        // The type check is what separates owned search results from loader cursors; the isClosed
        // check keeps a second close from being attempted.
        if (old instanceof SearchResultCursor && !old.isClosed()) {
            old.close();
        }
    }

    /**
     * The messages whose text has the words, newest first; the search shows them under their own
     * header.
     */
    final Cursor buildFilter(String lowerCaseQuery) {
        // Callers trim the query first, so a blank query yields no message cursor at all.
        if (lowerCaseQuery.isEmpty()) {
            return null;
        }
        // The query goes in as a selection argument wrapped in wildcards, so "hi" becomes "%hi%"
        // and matches any message whose _data contains it, such as "Chill".
        return mContext.getContentResolver().query(Messages.CONTENT_URI, null, "_data LIKE ?",
                new String[] {"%" + lowerCaseQuery + "%"}, "_date DESC");
    }

    /**
     * Moves the shown cursor itself, so a later read at another position changes what the cursor
     * points at.
     */
    private Cursor rowAt(int position) {
        Cursor c = getCursor();
        // A missing or closed cursor, or a position outside it, gives null instead of an
        // exception.
        if (c == null || c.isClosed() || !c.moveToPosition(position)) {
            return null;
        }
        return c;
    }

    private String stringAt(int position, String column) {
        Cursor c = rowAt(position);
        if (c == null) {
            return null;
        }
        int index = c.getColumnIndex(column);
        // A column the cursor lacks gives null.
        return index >= 0 ? c.getString(index) : null;
    }

    private int intAt(int position, String column) {
        Cursor c = rowAt(position);
        if (c == null) {
            return -1;
        }
        int index = c.getColumnIndex(column);
        // -1 stands for no row, no such column or SQL NULL, and matches none of the thread types
        // compared against it.
        return index >= 0 && !c.isNull(index) ? c.getInt(index) : -1;
    }

    // ---------------------------------------------------------------------------------------------
    // What a row is
    // ---------------------------------------------------------------------------------------------

    /**
     * True for a message found by the search.
     */
    public final boolean isSectionAt(int position) {
        Cursor c = getCursor();
        // Only a search cursor can hold message rows; with the loader's cursor this is always
        // false.
        return c instanceof SearchResultCursor && ((SearchResultCursor) c).isMessagePosition(position);
    }

    public final ChatMessage getChatMessage(int position) {
        Cursor c = getCursor();
        return c instanceof SearchResultCursor ? ((SearchResultCursor) c).getChatMessage(position) : null;
    }

    public final ConversationType getHistoryType(int position) {
        if (isSectionAt(position)) {
            ChatMessage message = getChatMessage(position);
            // A message without a chat id reads as UNKNOWN.
            return message != null && message.getChatId() != null ? message.getChatId().type : ConversationType.UNKNOWN;
        }
        // An unreadable type reaches fromCode as -1.
        return ConversationType.fromCode(intAt(position, "th_type"));
    }

    /**
     * The thread's id: the group chat id, or the contact of a one-to-one chat.
     */
    public final String getChatId(int position) {
        if (isSectionAt(position)) {
            ChatMessage message = getChatMessage(position);
            // For a found message, the chat id's peer; null if the message or its chat id is
            // missing.
            return message != null && message.getChatId() != null ? message.getChatId().peer : null;
        }
        return stringAt(position, "th_id");
    }

    public final String getContact(int position) {
        if (isSectionAt(position)) {
            ChatMessage message = getChatMessage(position);
            return message != null ? message.getContact() : null;
        }
        // For a thread row, the same th_id value that getChatId returns.
        return stringAt(position, "th_id");
    }

    public final boolean isGroupChat(int position) {
        // A found message never counts as a group chat here, even when its chat is one;
        // isSingleChat and isBroadcast treat found messages the same way.
        return !isSectionAt(position) && intAt(position, "th_type") == RichMessagingThreads.THREAD_TYPE_GROUP;
    }

    public final boolean isSingleChat(int position) {
        // Read before the section check, but used only for thread rows.
        int type = intAt(position, "th_type");
        // A contact's spam box is a one-to-one thread too
        return !isSectionAt(position) && (type == RichMessagingThreads.THREAD_TYPE_SINGLE
                || type == RichMessagingThreads.THREAD_TYPE_SPAM);
    }

    public final boolean isBroadcast(int position) {
        return !isSectionAt(position) && intAt(position, "th_type") == ConversationType.BROADCAST.getCode();
    }

    public final boolean isChatClosed(int position) {
        // A missing row, missing column or NULL th_closed gives -1 and so reads as open.
        return intAt(position, "th_closed") == 1;
    }

    // ---------------------------------------------------------------------------------------------
    // Rows
    // ---------------------------------------------------------------------------------------------

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        // Not attached here; the list attaches the row itself and only takes the layout params
        // from parent.
        View view = inflater.inflate(R.layout.history_list_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.headerView = (TextView) view.findViewById(R.id.history_item_header);
        holder.detailsLayout = view.findViewById(R.id.history_item_details);
        holder.undoLayout = view.findViewById(R.id.history_item_undo);
        holder.unreadContainer = view.findViewById(R.id.history_item_unread_container);
        holder.titleView = (TextView) view.findViewById(R.id.history_item_title);
        holder.snippetView = (TextView) view.findViewById(R.id.history_item_snippet);
        holder.dateView = (TextView) view.findViewById(R.id.history_item_date);
        holder.unreadCountView = (TextView) view.findViewById(R.id.history_item_unread_count);
        holder.undoText = (TextView) view.findViewById(R.id.history_item_undo_text);
        holder.undoButton = view.findViewById(R.id.history_item_undo_button);
        // onViewReady and showUndo read the holder back from this tag.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {
        ViewHolder holder = (ViewHolder) view.getTag();
        int position = c.getPosition();
        // A recycled view may still be mid-slide for another row, so its animation is stopped
        // before anything is bound.
        resetViewHolderAnimations(holder);

        // The search cursor supplies a header for the current row; on a thread cursor this is null
        // and the header is hidden.
        String header = c instanceof SearchResultCursor ? ((SearchResultCursor) c).getHeaderText() : null;
        ViewUtils.setVisibilityIfChanged(holder.headerView, header != null ? View.VISIBLE : View.GONE);
        holder.headerView.setText(header);

        if (isSectionAt(position)) {
            bindMessage(holder, getChatMessage(position));
        } else {
            bindThread(holder, c);
        }

        // Undo state is looked up by item id, not position, so it stays with the row when
        // positions shift.
        long id = getItemId(position);
        boolean pending = pendingDeletes.contains(id);
        ViewUtils.setVisibilityIfChanged(holder.undoLayout, pending ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the details' space, so the row keeps its height under
        // the undo bar.
        ViewUtils.setVisibilityIfChanged(holder.detailsLayout, pending ? View.INVISIBLE : View.VISIBLE);
        if (pending) {
            UndoAction2 action = undoActions.get(id);
            holder.undoText.setText(action != null ? action.getUndoMessage() : null);
            // Rebuilt on every bind because views are recycled and the position they show changes.
            holder.undoButton.setOnClickListener(new UndoClickListener(this, holder, view, position));
        }
        // When rows are not activatable the activated state is cleared; otherwise the view keeps
        // the state it has.
        view.setActivated(activatable && view.isActivated());
    }

    private void bindThread(ViewHolder holder, Cursor c) {
        // The OrThrow lookups make a thread cursor without these columns fail with
        // IllegalArgumentException.
        int type = c.getInt(c.getColumnIndexOrThrow("th_type"));
        String threadId = c.getString(c.getColumnIndexOrThrow("th_id"));
        String title;
        if (type == RichMessagingThreads.THREAD_TYPE_GROUP) {
            String subject = c.getString(c.getColumnIndexOrThrow("th_subject"));
            // A null or empty subject falls back to the generic group chat title.
            title = subject != null && !subject.isEmpty() ? subject : mContext.getString(R.string.group_chat);
        } else if (type == RichMessagingThreads.THREAD_TYPE_BROADCAST) {
            // A broadcast's id is its recipients' numbers joined by ','; it is titled by their names, "Name1, Name2"
            String[] names = threadId.split(",");
            for (int i = 0; i < names.length; i++) {
                // Each number is replaced in place by its contact name, honouring lastNameFirst.
                names[i] = contactManager.getDisplayName(names[i], lastNameFirst);
            }
            title = TextUtils.join(", ", names);
        } else {
            title = contactManager.getDisplayName(threadId, lastNameFirst);
        }
        holder.titleView.setText(title);

        // Worded by the message's type, as the web access words it; a text as it is, with its emoji
        String data = c.getString(c.getColumnIndexOrThrow("msg_data"));
        CharSequence snippet = WebHistoryAdapter.getTextPreview(mContext,
                ChatMessageType.fromCode(c.getInt(c.getColumnIndexOrThrow("msg_type"))),
                MimeType.fromMimeType(c.getString(c.getColumnIndexOrThrow("msg_mime_type"))), data);
        // Only a plain text comes back unchanged from the preview; for such a text the raw data is
        // re-rendered with emoji spans, while other previews stay as worded.
        if (data != null && data.equals(snippet) && mediaMenu != null) {
            snippet = mediaMenu.toSpannableSized(data, false);
        }
        holder.snippetView.setText(snippet);

        long date = c.getLong(c.getColumnIndexOrThrow("msg_date"));
        // A zero or negative date leaves the date blank.
        holder.dateView.setText(date > 0 ? DateTimeUtils.formatHistoryDate(date, false) : null);

        int unread = c.getInt(c.getColumnIndexOrThrow("th_unread_count"));
        showUnread(holder, unread);
    }

    private void bindMessage(ViewHolder holder, ChatMessage message) {
        // A found message that could not be read still clears the row, so a recycled view shows no
        // stale text.
        if (message == null) {
            holder.titleView.setText(null);
            holder.snippetView.setText(null);
            holder.dateView.setText(null);
            showUnread(holder, 0);
            return;
        }
        // A group message is titled by its chat's subject, any other by its sender's display name.
        holder.titleView.setText(message.getChatId() != null && message.getChatId().isGroupChat()
                ? MessagingApi.getSubject(message.getChatId())
                : contactManager.getDisplayName(message.getContact(), lastNameFirst));
        holder.snippetView.setText(message.getContent());
        holder.dateView.setText(DateTimeUtils.formatHistoryDate(message.getLocalTimestamp(), false));
        // Found messages never show an unread count.
        showUnread(holder, 0);
    }

    private void showUnread(ViewHolder holder, int unread) {
        if (unread > 0) {
            holder.unreadCountView.setText(String.valueOf(unread));
            // The fade starts only when the badge is hidden, so rebinding a row that already shows
            // one just updates the number without flicker.
            if (holder.unreadContainer.getVisibility() != View.VISIBLE) {
                holder.unreadContainer.setAlpha(0f);
                holder.unreadContainer.animate().alpha(1f).setListener(new UnreadContainerShowListener(this, holder));
            }
        } else {
            ViewUtils.setVisibilityIfChanged(holder.unreadContainer, View.GONE);
        }
    }

    @Override
    public void onViewReady(View view) {
        // Only views made by newView carry a ViewHolder, so other views are ignored.
        Object tag = view.getTag();
        if (tag instanceof ViewHolder) {
            resetViewHolderAnimations((ViewHolder) tag);
        }
    }

    /**
     * Stops the undo animation of a row and puts its layouts back in place.
     */
    static void resetViewHolderAnimations(ViewHolder holder) {
        if (holder.animator != null) {
            holder.animator.cancel();
            holder.animator = null;
        }
        // Both layouts go back to their resting positions, undoing any partial or finished slide.
        holder.undoLayout.setTranslationX(0f);
        holder.detailsLayout.setTranslationX(0f);
    }

    // ---------------------------------------------------------------------------------------------
    // Delete with undo
    // ---------------------------------------------------------------------------------------------

    /**
     * The row's details slide out and its undo bar in; the action runs when the undo expires.
     */
    public final void showUndo(int position, View view, UndoAction2 action) {
        long id = getItemId(position);
        // Recorded before any drawing, so a rebind from this point on already treats the row as
        // pending.
        pendingDeletes.add(id);
        undoActions.put(id, action);
        // Without a view, every row is rebound, and this row gets its undo bar from bindView with
        // no slide.
        if (view == null) {
            notifyDataSetChanged();
            return;
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        // Stops a slide already running on this view before the new one starts.
        resetViewHolderAnimations(holder);
        holder.undoText.setText(action.getUndoMessage());
        holder.undoButton.setOnClickListener(new UndoClickListener(this, holder, view, position));
        // For a row 480 pixels wide, the undo bar moves from -480 to 0 while the details move from
        // 0 to 480, together.
        ObjectAnimator undoIn = ObjectAnimator.ofFloat(holder.undoLayout, View.TRANSLATION_X, -view.getWidth(), 0f);
        ObjectAnimator detailsOut = ObjectAnimator.ofFloat(holder.detailsLayout, View.TRANSLATION_X, 0f, view.getWidth());
        holder.animator = new AnimatorSet();
        holder.animator.play(undoIn).with(detailsOut);
        holder.animator.addListener(new UndoLayoutShowListener(this, holder));
        holder.animator.setDuration(mContext.getResources().getInteger(R.integer.history_undo_animation_duration));
        holder.animator.start();
    }

    /**
     * An undo was taken back: its delete is dropped.
     */
    final void onPendingDeletesChanged() {
        // Drops every action whose id is no longer in pendingDeletes; with pending {5, 9} and
        // actions for both, removing 9 from the set leaves only the action for 5.
        undoActions.keySet().retainAll(pendingDeletes);
    }

    /**
     * Runs the deletes whose undo was not taken.
     */
    public final void flushPendingDeletes() {
        // When no actions are waiting, pendingDeletes is left as it is.
        if (undoActions.isEmpty()) {
            return;
        }
        // The copy is taken and both collections are cleared before any action runs, so an action
        // that calls back into the adapter does not change the map being iterated.
        Map<Long, UndoAction2> actions = new LinkedHashMap<>(undoActions);
        undoActions.clear();
        pendingDeletes.clear();
        for (UndoAction2 action : actions.values()) {
            try {
                action.onUndoExpired();
            } catch (RuntimeException e) {
                Timber.w(e, "History delete failed");
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Settings of the list
    // ---------------------------------------------------------------------------------------------

    /**
     * While true, rows show their checked state (the action mode's selection).
     */
    public final void setActivatable(boolean activatable) {
        this.activatable = activatable;
        // Rebinds every row so bindView can apply or clear the activated state.
        notifyDataSetChanged();
    }

    /**
     * Names are shown last name first when the contacts are ordered so.
     */
    public final void setGroupMode(boolean lastNameFirst) {
        // Rows are rebound only when the order really changes.
        if (this.lastNameFirst != lastNameFirst) {
            this.lastNameFirst = lastNameFirst;
            notifyDataSetChanged();
        }
    }

    public final void releaseInflater() {
        // Rows inflated after this use an inflater tied to the application context instead of the
        // one from the constructor.
        inflater = LayoutInflater.from(mContext.getApplicationContext());
    }
}
