/*
 * Feeds an expandable RecyclerView with call-log rows, merging consecutive calls to the same
 * number on the same day into one group. GroupedCursor computes group start rows once when it is
 * built; the adapter reads a group by moving that cursor to the group's first row, and reads
 * children through a RangeCursor over the same wrapped cursor. Each group's children are its rows
 * plus one trailing redial row, and an optional placeholder view takes group position 0 and shifts
 * every real group down by one. Deletions are marked, postponed by a Handler and then run on an
 * AsyncTask, while an action mode turns group taps into selection. swapCursor must supply a cursor
 * before rows are bound, because the bind methods throw without one.
 */
package com.meldalio.joyn.calls.history.ui.adapters;

import android.animation.Animator;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.util.ArrayMap;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.provider.base.AbstractLogEntry;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.eventlogs.SortCursor;
import com.brasavik.rcs.provider.ipcall.IPCall;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.ak;
import com.squareup.picasso.Transformation;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.precall.PreCallLauncher;
import com.meldalio.joyn.common.DateTimeUtils;
import com.meldalio.joyn.common.ui.widget.EmoticonTextView;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;
import com.meldalio.joyn.location.LocationUtils;
import com.meldalio.rcslib.core.api.calls.CallLogEntry;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.contacts.RcsContactInfo;
import com.meldalio.rcslib.core.api.enrichedcall.CallSharedInfo;
import com.meldalio.rcslib.core.api.messaging.ChatMessageType;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.NetworkUtils2;
import com.meldalio.rcslib.utils.ViewUtils;
import com.meldalio.rcslib.utils.media.MediaUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.inject.Inject;
import timber.log.Timber;

public final class CallLogAdapter extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter {

    /**
     * Static, so it is shared by every adapter and holder; each constructor resets it to the
     * screen width, which GroupViewHolder uses to slide rows fully off screen.
     */
    private static int swipeDistance;
    /**
     * One shared instance is set on every visible header in onBindGroupViewHolder.
     */
    private static final View.OnClickListener headerClickListener = new EmptyClickListener();
    /**
     * Formats header text for days of the current week older than yesterday.
     */
    private static final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE");
    /**
     * Used for timestamps that fall outside today (unread rows) or outside the current week (read
     * rows).
     */
    private static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd/MM/yy");

    @Inject
    ContactsApi2 contactsApi;
    @Inject
    CallLogEntry.CallLogContext contactResolver;

    /**
     * Non-null while the list is in selection mode; taps on groups then toggle selection instead
     * of expanding.
     */
    private ActionMode actionMode;
    /**
     * The child holder currently showing the highlighted voice memo, kept so setAudioPosition can
     * refresh it without rebinding the list.
     */
    private ChildViewHolder playingHolder;
    /**
     * Ids awaiting deletion; DeleteRunnable copies the set and clears it, so ids marked later wait
     * for the next run.
     */
    private CopyOnWriteArraySet<Long> pendingDeletes;
    private FilterListener filterListener;
    private Handler deleteHandler;
    private GroupedCursor groupedCursor;
    private Runnable deleteRunnable;
    private DataSetObserver dataObserver;
    private ItemActionListener itemListener;
    private Context context;
    private RecyclerViewExpandableItemManager expandableManager;
    private LayoutInflater inflater;
    /**
     * Matched against child entry ids to decide which voice memo shows playback state.
     */
    private HistoryId highlightedId;
    /**
     * Maps a selected group's entry id to the ids of its child rows, captured when the group was
     * selected, so deleteSelected can mark both.
     */
    private ArrayMap<Long, HashSet<Long>> selectedItems;
    private int audioPosition;
    private View placeholderView;
    private String filterText;

    private boolean preferContactName;
    private boolean cursorReady;
    private boolean filterEnabled;
    private boolean audioPlaying;
    /**
     * When true, every group position from the RecyclerView is one higher than the matching
     * GroupedCursor position.
     */
    private boolean hasPlaceholder;

    public CallLogAdapter(Context context,
                          FilterListener filterListener,
                          ItemActionListener itemListener,
                          RecyclerViewExpandableItemManager expandableManager,
                          View placeholderView) {
        // Injection must come first because contactResolver and contactsApi are used while rows
        // are parsed and bound.
        RcsApplication.getRcsComponent().inject(this);
        this.context = context;
        this.filterListener = filterListener;

        dataObserver = new CursorDataObserver();
        cursorReady = false;
        inflater = LayoutInflater.from(context);
        this.itemListener = itemListener;
        pendingDeletes = new CopyOnWriteArraySet<>();
        this.expandableManager = expandableManager;
        swipeDistance = ViewUtils.getScreenWidth(context);
        // Stable ids come from getGroupId and getChildId, which return entry ids, or 0 for the
        // placeholder.
        setHasStableIds(true);
        selectedItems = new ArrayMap<>();

        this.placeholderView = placeholderView;
        hasPlaceholder = this.placeholderView != null;
    }

    /**
     * Ending the mode clears the selection and rebinds to remove highlights; starting it sets the
     * title and collapses all groups so only group rows stay visible.
     */
    public void setActionMode(@Nullable ActionMode actionMode) {
        if (this.actionMode != null && actionMode == null) {
            selectedItems.clear();
            this.actionMode = null;
            notifyDataSetChanged();
        } else if (actionMode != null) {
            // The total comes from getGroupCount, so it includes the placeholder: 2 selected among
            // 10 groups plus a placeholder gives "2/11".
            actionMode.setTitle(String.format("%1$s/%2$s", selectedItems.size(), getGroupCount()));

            if (expandableManager != null) {
                expandableManager.collapseAll();
            }
        }

        this.actionMode = actionMode;
    }

    /**
     * Mark an item for pending deletion.
     */
    private void markForDeletion(long id) {
        Timber.v("Mark item to delete [id=%1$s]", id);
        pendingDeletes.add(id);
        // Each mark restarts the 3000 ms delay, so marking many ids in a loop ends in a single run
        // after the last mark.
        schedulePendingDeletes(3000);
    }

    /**
     * Check if an item is pending deletion.
     */
    private boolean isMarkedForDeletion(long id) {
        return pendingDeletes.contains(id);
    }

    /**
     * Cancel an item deletion.
     */
    public void cancelDelete(long id) {
        Timber.v("Cancel item delte [id=%1$s]", id);
        pendingDeletes.remove(id);
        // Also restarts the delay for the remaining ids; when none remain nothing is posted, and a
        // run already queued finds the set empty and does nothing.
        schedulePendingDeletes(3000);
    }

    /**
     * Rebinds all rows so the child whose entry id matches the record id picks up the playing
     * state.
     */
    public void setHighlight(HistoryId id, boolean playing) {
        this.highlightedId = id;
        this.audioPlaying = playing;
        notifyDataSetChanged();
    }

    private void schedulePendingDeletes(int delay) {
        Timber.v("Schedule a task to execute pending deletes to start in %1$s ms", delay);

        // With nothing pending, no Handler is created and nothing is posted.
        if (hasPendingDeletes()) {
            if (deleteHandler == null) {
                // Created lazily on the thread of the first call, so later runs are posted to that
                // thread's looper.
                deleteHandler = new Handler();
                deleteRunnable = new DeleteRunnable();
            }

            // Removing the queued run first keeps at most one run waiting.
            deleteHandler.removeCallbacks(deleteRunnable);
            deleteHandler.postDelayed(deleteRunnable, delay);
        }
    }

    private boolean isCursorReady() {
        // cursorReady alone is not enough, because the observer can set it while no cursor is
        // held.
        return cursorReady && groupedCursor != null;
    }

    private boolean hasPendingDeletes() {
        return pendingDeletes.size() > 0;
    }

    @Override
    public int getGroupCount() {
        // Five cursor groups plus a placeholder give 6; with no cursor only the placeholder
        // counts.
        int result = isCursorReady() ? groupedCursor.getCount() : 0;

        if (hasPlaceholder) {
            result ++;
        }

        return  result;
    }

    @Override
    public int getChildCount(int groupPosition) {
        int result;

        // The placeholder has no children, and later positions are moved down to cursor positions.
        if (hasPlaceholder) {
            if (groupPosition == 0) {
                return 0;
            } else {
                groupPosition--;
            }
        }

        if(isCursorReady()) {
            int count = groupedCursor.getGroupRowCount(groupPosition);
            // A group of 3 rows reports 4 children, and child 3 is the redial row.
            result = count +1; // add 1 for the redial row
        } else {
            result = 0;
        }

        return result;
    }

    /**
     * The last child of a group has type 1 (redial), and all others have type 0. For 4 children,
     * only childPosition == 3 is type 1.
     */
    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        // A position equal to the child count minus one, which is the row after the last call row,
        // is the redial row.
        return childPosition == (getChildCount(groupPosition) - 1)  ? 1 : 0;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        return hasPlaceholder && groupPosition == 0 ? 1 : 0;
    }

    /**
     * Child id is the id of the row at childPosition within the group. The placeholder and an unready cursor
     * give 0.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Reads the row at childPosition inside the group through a RangeCursor over the shared
        // wrapped cursor.
        long result = 0;

        if (hasPlaceholder) {
            if (groupPosition == 0) {
                return 0;
            } else {
                groupPosition--;
            }
        }

        if(isCursorReady()) {
            Cursor groupCursor = groupedCursor.getGroupCursor(groupPosition);
            if(groupCursor.moveToPosition(childPosition)) {
                AbstractLogEntry entry;

                // A missing "is_video" column marks rows from the call log, and any other column
                // set is parsed as IP-call rows.
                if (groupedCursor.getColumnIndex("is_video") == -1) {
                    entry = new CallLogEntry(groupCursor, contactResolver);
                } else {
                    entry = IPCall.parseCursor(groupCursor);
                }

                result = entry.getId();
            }
        }

        return result;
    }

    @Override
    public long getGroupId(int groupPosition) {
        long result = 0;

        if (hasPlaceholder) {
            if (groupPosition == 0) {
                return 0;
            } else {
                groupPosition--;
            }
        }

        // Moves to the group's first row, so the group id is the id of its newest row as ordered
        // by the cursor.
        if(isCursorReady() && groupedCursor.moveToPosition(groupPosition)) {
            AbstractLogEntry entry;

            if (groupedCursor.getColumnIndex("is_video") == -1) {
                entry = new CallLogEntry(groupedCursor, contactResolver);
            } else {
                entry = IPCall.parseCursor(groupedCursor);
            }

            result = entry.getId();
        }

        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // The placeholder reuses the single view passed to the constructor instead of inflating
        // one.
        if (viewType == 1) {
            viewHolder = new PlaceholderViewHolder(placeholderView, itemListener);
        } else {
            View v = inflater.inflate(R.layout.call_log_item, viewGroup, false);
            // The row is made clickable but kept out of focus so taps reach the expandable
            // manager.
            v.setClickable(true);
            v.setFocusable(false);
            v.setFocusableInTouchMode(false);
            viewHolder = new GroupViewHolder(v, itemListener);
        }

        return viewHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 0 is a call detail row and type 1 is the redial row. These match the types returned
        // by getChildItemViewType(int, int).
        View v = viewType == 0 ? inflater.inflate(R.layout.call_log_item_child, viewGroup, false) :
                inflater.inflate(R.layout.call_log_item_child_redial, viewGroup, false);
        return new ChildViewHolder(v, viewType, itemListener);
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder viewHolder, int groupPosition, int touchX, int touchY, boolean expand) {
        boolean result = false;
        BaseViewHolder holder = (BaseViewHolder) viewHolder;
        if(holder instanceof PlaceholderViewHolder) {
            return result;
        }
        GroupViewHolder groupViewHolder = (GroupViewHolder) holder;

        if (actionMode != null) {
            // Converts the adapter position to a cursor position, as in the other methods.
            int realPosition = hasPlaceholder ? groupPosition  - 1 : groupPosition;
            if(!groupedCursor.moveToPosition(realPosition)) {
                throw new IllegalStateException("Couldn't move cursor to position " + groupPosition);
            }

            AbstractLogEntry entry;

            if (groupedCursor.getColumnIndex("is_video") == -1) {
                entry = new CallLogEntry(groupedCursor, contactResolver);
            } else {
                entry = IPCall.parseCursor(groupedCursor);
            }

            // Minus one leaves out the redial row, so only call-row ids are stored.
            int count = getChildCount(groupPosition) -1;
            Long[] children = new Long[count];

            for (int x = 0; x < count; x ++) {
                // Each getChildId(groupPosition, x) call moves the shared wrapped cursor, which is why the group
                // position is restored below.
                children[x] = getChildId(groupPosition, x);
            }

            // The child lookups move the shared wrapped cursor, so the group row is selected again
            // here.
            groupedCursor.moveToPosition(realPosition);

            // A second tap on a selected group deselects it, and removing the last selection ends
            // the action mode.
            if (!selectedItems.containsKey(entry.getId())) {
                selectedItems.put(entry.getId(), new HashSet<>(Arrays.asList(children)));
            } else {
                selectedItems.remove(entry.getId());
                if (selectedItems.isEmpty()){
                    actionMode.finish();
                    return result;
                }
            }

            actionMode.setTitle(String.format("%1$s/%2$s", selectedItems.size(), getGroupCount()));
            // Rebinding this row alone updates its selected state.
            notifyItemChanged(groupViewHolder.getAdapterPosition());
            return result;
        }

        // handleTap reports true when the photo or title was hit and its listener was called.
        if (isMarkedForDeletion(groupViewHolder.entry.getId()) || groupViewHolder.handleTap(touchX, touchY)) {
            // Handled
            return result;
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder viewHolder, int groupPosition, int viewType) {
        BaseViewHolder holder = (BaseViewHolder) viewHolder;
        if (viewType == 1) {
            return;
        }

        // For example, adapter position 3 with a placeholder reads cursor group 2.
        int realPosition = hasPlaceholder ? groupPosition  - 1 : groupPosition;
        GroupViewHolder groupViewHolder = (GroupViewHolder) holder;

        // Binding before swapCursor has supplied a cursor, or after the observer has invalidated
        // it, is not allowed.
        if (!cursorReady) {
            throw new IllegalStateException("This should only be called when the cursor is valid");
        }

        if (!groupedCursor.moveToPosition(realPosition)) {
            throw new IllegalStateException("Couldn't move cursor to position " + realPosition);
        }

        AbstractLogEntry entry;

        if (groupedCursor.getColumnIndex("is_video") == -1) {
            entry = new CallLogEntry(groupedCursor, contactResolver);
        } else {
            entry = IPCall.parseCursor(groupedCursor);
        }

        // The topmost group always starts with a header, unless the read-row rules below turn it
        // off.
        boolean addSpacer = (groupedCursor.getPosition() == 0);
        // Converted back to an adapter position because getChildCount subtracts the placeholder
        // again; the count includes the redial row.
        int count = getChildCount(hasPlaceholder ? groupedCursor.getPosition() + 1 : groupedCursor.getPosition());

        // Find the entry above to decide whether a header is needed
        long lastCall = 0;

        boolean entryUnread = false;

        // Moves the wrapped cursor to the previous group's first row while getPosition stays on
        // this group; at group 0 it returns false and lastCall stays 0.
        if (groupedCursor.moveToPrevious()) {
            AbstractLogEntry aboveEntry;

            if (groupedCursor.getColumnIndex("is_video") == -1) {
                aboveEntry = new CallLogEntry(groupedCursor, contactResolver);
            } else {
                aboveEntry = IPCall.parseCursor(groupedCursor);
            }

            lastCall = aboveEntry.getDate();
            entryUnread = aboveEntry.isNew();
        }

        // Private numbers show a fixed title and no subtitle; other numbers use the contact name
        // or the formatted number, with filterText passed for highlighting.
        final PhoneNumber number = PhoneNumber.parse(entry.getNumber());

        if (number.isPrivate()) {
            groupViewHolder.title.setText(R.string.call_private_number);
            groupViewHolder.subtitle.setVisibility(View.GONE);

        } else {
            PhoneNumber formattedNumber = PhoneNumber.parse(entry.getDisplayNumber());
            // Update the view's values
            groupViewHolder.title.setTextWithEmoticons(contactsApi.hasContactName(formattedNumber) ? contactsApi.getDisplayName(formattedNumber, preferContactName) : contactsApi.getFormattedNumber(formattedNumber), filterText);
            groupViewHolder.subtitle.setTextWithEmoticons(contactsApi.getSubtitle(formattedNumber), filterText);
            groupViewHolder.subtitle.setVisibility(View.VISIBLE);
        }
        groupViewHolder.contactPhoto.loadPhoneNumberPicture(entry.getNumber());
        // Unread rows show a time for today and a short date otherwise; read rows show a time
        // within the current week and a short date otherwise.
        groupViewHolder.timestamp.setText(entry.isNew() ? !DateTimeUtils.isToday(entry.getDate()) ?
                shortDateFormat.format(new Date(entry.getDate())) : DateTimeUtils.formatDateTime(entry.getDate(), context) : DateTimeUtils.isSameWeek(entry.getDate()) ? DateTimeUtils.formatDateTime(entry.getDate(), context) : shortDateFormat.format(new Date(entry.getDate())));

        @DrawableRes
        int imageResource = 0;

        // Missed takes priority over rejected for incoming calls, and a row that is neither
        // incoming nor outgoing keeps resource 0 and is logged.
        if (entry != null) {
            if (entry.isIncoming()) {
                if (entry.isMissed()) {
                    imageResource = R.drawable.ic_call_log_missed;
                } else if (entry.isRejected()) {
                    imageResource = R.drawable.ic_call_log_rejected;
                } else {
                    imageResource = R.drawable.ic_call_log_incoming;
                }

            } else if (entry.isOutgoing()) {
                imageResource = R.drawable.ic_call_log_outgoing;
            } else {
                Timber.w("Unexpected call entry=%s", entry);
            }
        } else {
            Timber.w("Unexpected call entry=%s", entry);
        }

        groupViewHolder.callType.setImageResource(imageResource);

        // Update the number of calls from the number
        if (count <= 2) {
            groupViewHolder.childCount.setText("");
            groupViewHolder.childCountContainer.setVisibility(View.GONE);
        } else {
            groupViewHolder.childCount.setText(String.valueOf(count-1));
            groupViewHolder.childCountContainer.setVisibility(View.VISIBLE);
        }

        // A read entry gets a header after an unread or undated entry, when the day changes
        // within this week, and where the list crosses from this week into older ones.
        // An unread entry gets one only at the top of the list.
        if (!entry.isNew()) {
            if (!entryUnread && lastCall != 0) {
                if (DateTimeUtils.isSameDayOfTimestamps(entry.getDate(), lastCall)) {
                    addSpacer = false;
                } else if (DateTimeUtils.isSameWeek(entry.getDate())) {
                    addSpacer = true;
                } else {
                    // For example, with the previous group from this week and this row from an
                    // earlier week, isSameWeek(lastCall) is true and a header opens the older
                    // block; two rows from earlier weeks get none.
                    addSpacer = DateTimeUtils.isSameWeek(lastCall);
                }
            } else {
                addSpacer = true;
            }
        }

        if (addSpacer) {
            // Unread rows and rows dated 0 show the recent label; other rows show future, today,
            // yesterday, the weekday within this week, or the older label.
            groupViewHolder.header.setText(entry.isNew() ? context.getString(R.string.date_call_recent) : (entry.getDate() != 0 ? (DateTimeUtils.daysBetween(entry.getDate(), System.currentTimeMillis()) < 0 ?
                                context.getString(R.string.date_call_future) : DateTimeUtils.isToday(entry.getDate())
                                ? context.getString(R.string.date_call_today) : DateTimeUtils.isYesterday(entry.getDate()) ? context.getString(R.string.date_call_yesterday)
                                : DateTimeUtils.isSameWeek(entry.getDate()) ? weekdayFormat.format(new Date(entry.getDate())) : context.getString(R.string.date_call_older))
                            : context.getString(R.string.date_call_recent)));

            groupViewHolder.header.setVisibility(View.VISIBLE);
            groupViewHolder.header.setOnClickListener(headerClickListener);
        } else {
            groupViewHolder.header.setText("");
            groupViewHolder.header.setVisibility(View.GONE);
        }

        // Undo is shown while the entry is pending deletion. groupPosition is the adapter group position,
        // which is reported back through onUndoClick.
        groupViewHolder.bindEntry(entry, groupedCursor.getGroupCallCount(realPosition), isMarkedForDeletion(entry.getId()),
                groupPosition, expandableManager.isGroupExpanded(groupPosition));

        // Only groups whose entry id is in selectedItems are shown selected, and only while the
        // action mode is active.
        if (actionMode != null && selectedItems.containsKey(entry.getId())) {
            groupViewHolder.itemView.setSelected(true);
        } else {
            groupViewHolder.itemView.setSelected(false);
        }
    }

    /**
     * Binds a child row. viewType is the child type: 0 for a call row and 1 for the redial row.
     */
    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder viewHolder, int groupPosition, int childPosition, int viewType) {
        // Stored on the holder for use after binding.
        ChildViewHolder holder = (ChildViewHolder) viewHolder;
        int realPosition = hasPlaceholder ? groupPosition  - 1 : groupPosition;

        if (!cursorReady) {
            throw new IllegalStateException("This should only be called when the cursor is valid");
        }
        holder.position = childPosition;
        if (viewType == 0) {
            // The range cursor moves the wrapped cursor that groupedCursor also wraps, so the
            // entry parsed from groupedCursor below is this child's row.
            if (!groupedCursor.getGroupCursor(realPosition).moveToPosition(childPosition)) {
                throw new IllegalStateException("Couldn't move cursor to position " + childPosition);
            }

            AbstractLogEntry entry;

            if (groupedCursor.getColumnIndex("is_video") == -1) {
                entry = new CallLogEntry(groupedCursor, contactResolver);
            } else {
                entry = IPCall.parseCursor(groupedCursor);
            }

            // Incoming calls are labelled missed, rejected or incoming; outgoing calls are
            // labelled outgoing; anything else keeps 0 and is logged.
            @StringRes
            int label = 0;

            if (entry != null) {
                if (entry.isIncoming()) {
                    if (entry.isMissed()) {
                        label = R.string.call_log_call_type_missed;
                    } else if (entry.isRejected()) {
                        label = R.string.call_log_call_type_rejected;
                    } else {
                        label = R.string.call_log_call_type_incoming;
                    }
                } else if (entry.isOutgoing()) {
                    label = R.string.call_log_call_type_outgoing;
                } else {
                    Timber.w("Unexpected call entry=%s", entry);
                }
            } else {
                Timber.w("Unexpected call entry=%s", entry);
            }

            holder.typeText.setText(label);
            // formatElapsedTime treats its argument as seconds, so 75 is shown as "(01:15)".
            holder.durationText.setText("(" + DateUtils.formatElapsedTime(entry.getDuration()) + ")");
            holder.timestampText.setText(DateTimeUtils.formatDateTime(entry.getDate(), context));
            @DrawableRes
            int dRes = 0;

            // Missed and rejected calls share one detail icon.
            if (entry != null) {
                if (entry.isIncoming()) {
                    if (entry.isMissed() || entry.isRejected()) {
                        dRes = R.drawable.ic_call_log_detail_missed;
                    } else {
                        dRes = R.drawable.ic_call_log_detail_incoming;
                    }
                } else if (entry.isOutgoing()) {
                    dRes = R.drawable.ic_call_log_detail_outgoing;
                } else {
                    Timber.w("Unexpected call entry=%s", entry);
                }
            } else {
                Timber.w("Unexpected call entry=%s", entry);
            }

            holder.typeIcon.setImageResource(dRes);

            // Call-log rows can carry enriched content and a voice memo; IP-call rows only get the
            // audio or video label.
            if (entry instanceof CallLogEntry) {
                CallLogEntry callEntry = (CallLogEntry) entry;

                holder.bindCallEntry(callEntry);

                if (callEntry.getVideoFile() != null) {

                    // The row being played remembers this holder so setAudioPosition can update it
                    // later.
                    if (highlightedId != null && entry.getId() == highlightedId.getRecordId()) {
                        playingHolder = holder;
                        holder.updatePlayback(audioPosition, audioPlaying);
                    } else {
                        // A recycled holder that no longer shows the highlighted row stops being
                        // the playing holder.
                        if (playingHolder == holder) {
                            playingHolder = null;
                        }

                        holder.updateVoiceLabel();
                    }

                }
            } else {
                holder.bindIpCall((IPCall.LogEntry) entry);
            }
        } else {
           // The redial row reads the number from the group's first row: the display number for
           // call-log rows and the raw number for IP calls.
           if (groupedCursor.moveToPosition(realPosition)) {
            String number;

            if (groupedCursor.getColumnIndex("is_video") == -1) {
                number = new CallLogEntry(groupedCursor, contactResolver).getDisplayNumber();
            } else {
                number = IPCall.parseCursor(groupedCursor).getNumber();
            }

            holder.bindRedial(PhoneNumber.parse(number));

            } else {
                throw new IllegalStateException("Couldn't move cursor to position " + realPosition);
            }
        }
    }

    /**
     * A call-log entry can report several calls through getItemCount; any other entry counts as
     * one.
     */
    private static int getEntryCallCount(@NonNull AbstractLogEntry entry) {
        return entry instanceof CallLogEntry ? ((CallLogEntry) entry).getItemCount() : 1;
    }

    public void swapCursor(Cursor cursor) {
        Cursor oldCursor = null;
        // A non-null cursor is wrapped in a new GroupedCursor, so the comparison below is true
        // except when both the old and the new cursors are null.
        GroupedCursor newCursor = cursor == null ? null : new GroupedCursor(cursor);

        if (newCursor != groupedCursor) {
            oldCursor = groupedCursor;

            // The observer moves from the old cursor to the new one so only the current cursor can
            // change cursorReady.
            if (oldCursor != null && dataObserver != null) {
                oldCursor.unregisterDataSetObserver(dataObserver);
            }

            groupedCursor = newCursor;

            if (groupedCursor != null) {
                if (dataObserver != null) {
                    groupedCursor.registerDataSetObserver(dataObserver);
                }

                cursorReady = true;
            } else {
                cursorReady = false;
            }

            notifyDataSetChanged();
        }

        // The old cursor is closed only after groupedCursor refers to the new one and the list has
        // been told to rebind.
        if (oldCursor != null) {
            if (oldCursor instanceof GroupedCursor) {
                if (groupedCursor != null) {
                    GroupedCursor oldGroupedCursor = (GroupedCursor) oldCursor;
                    Cursor newGroupedCursor = groupedCursor.getWrappedCursor();

                    // An old SortCursor receives the new wrapped cursor through
                    // removeCursorBeforeClose before the old one is closed.
                    if (oldGroupedCursor.getWrappedCursor() instanceof SortCursor) {
                        ((SortCursor) oldGroupedCursor.getWrappedCursor()).removeCursorBeforeClose(newGroupedCursor);
                    }
                }
            }

            oldCursor.close();
        }
    }

    public void setFilter(String filter) {
        // Ignored until setFilterEnabled(true); null counts as an empty filter.
        if (filterEnabled) {
            if (filter == null) {
                filter = "";
            }

            // A filter equal to the current one apart from case causes no rebind and no listener
            // call.
            if (filter.equalsIgnoreCase(filterText)) {
                return;
            }

            filterText = filter;
            notifyDataSetChanged();
            // The adapter only uses filterText to highlight matches in titles and subtitles; the
            // listener receives the new filter.
            filterListener.onFilterChanged(filter);
        }
    }

    public void clearFilter() {
        // Unlike setFilter, this runs even when filtering is disabled, and always notifies the
        // listener.
        filterText = null;
        notifyDataSetChanged();
        filterListener.onFilterCleared();
    }

    public void setFilterEnabled(boolean enabled) {
        filterEnabled = enabled;
    }

    /**
     * Rebinds only when the value changes; it picks between the display-name forms returned by
     * contactsApi.
     */
    public void setPreferContactName(boolean preferContactName) {
        if (this.preferContactName != preferContactName) {
            this.preferContactName = preferContactName;
            notifyDataSetChanged();
        }
    }

    public void deleteSelected() {
        if (!selectedItems.isEmpty()) {
            // Each group's children are marked before the group itself; each mark restarts the
            // delay, so all ids go to a single delete run.
            for (Long key : selectedItems.keySet()) {
                for (Long childId : selectedItems.get(key)) {
                    markForDeletion(childId);
                }

                markForDeletion(key);
            }
        }
    }

    /**
     * Force immediate deletion of items marked for deletion.
     */
    public void flushDeletes() {
        // A delay of 0 still posts to the Handler, so the deletes start on the next pass of its
        // looper, and nothing happens when no id is pending.
        schedulePendingDeletes(0);
    }

    public void setAudioPosition(int position) {
        this.audioPosition = position;

        // Only the holder bound to the highlighted voice memo is refreshed.
        if (playingHolder != null) {
            playingHolder.updatePlayback(audioPosition, audioPlaying);
        }
    }

    /**
     * Shared base of every row holder; the enriched-call fields are nullable because layouts may
     * omit them.
     */
    public static abstract class BaseViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder {

        @Nullable
        @BindView(R.id.call_item_enriched_call_subject)
        TextView enrichedCallSubject;
        @Nullable
        @BindView(R.id.call_item_enriched_call_text_note)
        TextView enrichedCallTextNote;

        @Nullable
        @BindView(R.id.call_item_enriched_call_important)
        View enrichedCallImportant;
        @Nullable
        @BindView(R.id.call_item_enriched_call_count_space)
        View enrichedCallSubjectSpace;

        protected ItemActionListener listener;
        protected AbstractLogEntry entry;

        BaseViewHolder(View itemView, ItemActionListener listener) {
            super(itemView);
            this.listener = listener;
            // Binds the annotated fields of this holder from the item view.
            ButterKnife.bind(this, itemView);
        }

        /**
         * IP calls reuse the subject view for an audio or video label and hide the important
         * marker and the note.
         */
        public void bindIpCall(@NonNull IPCall.LogEntry entry) {
            this.entry = entry;

            enrichedCallSubject.setText(entry.isVideo() ? R.string.call_log_ip_call_type_video
                    : R.string.call_log_ip_call_type_audio);
            ViewUtils.setVisibilityIfChanged(enrichedCallSubjectSpace, View.VISIBLE);
            enrichedCallSubject.setVisibility(View.VISIBLE);
            enrichedCallImportant.setVisibility(View.GONE);
            ViewUtils.setVisibilityIfChanged(enrichedCallTextNote, View.GONE);

        }

        /**
         * The spacer is hidden first and shown again only when a subject or a note is displayed.
         */
        public void bindCallEntry(@NonNull CallLogEntry entry) {
            this.entry = entry;
            ViewUtils.setVisibilityIfChanged(enrichedCallSubjectSpace, View.GONE);
            String subject = entry.getText();

            if (TextUtils.isEmpty(subject)) {
                enrichedCallSubject.setVisibility(View.GONE);
            } else {
                enrichedCallSubject.setText(subject);
                enrichedCallSubject.setVisibility(View.VISIBLE);
                ViewUtils.setVisibilityIfChanged(enrichedCallSubjectSpace, View.VISIBLE);
            }

            // The important marker follows the entry flag on every bind, so recycled rows do not
            // keep an old state.
            enrichedCallImportant.setVisibility(entry.isImportant() ? View.VISIBLE : View.GONE);

            final String textNote = entry.getNote();

            if (TextUtils.isEmpty(textNote)) {
                ViewUtils.setVisibilityIfChanged(enrichedCallTextNote, View.GONE);
            } else {

                // Without a separate note view the note is written into the subject view and
                // replaces any subject text.
                TextView view = enrichedCallTextNote != null ? enrichedCallTextNote : enrichedCallSubject;
                view.setText(textNote);
                ViewUtils.setVisibilityIfChanged(view, View.VISIBLE);
                ViewUtils.setVisibilityIfChanged(enrichedCallSubjectSpace, View.VISIBLE);
            }
        }
    }

    /**
     * View holder for call log group items.
     */
    public static class GroupViewHolder extends BaseViewHolder implements View.OnClickListener {

        @BindView(R.id.call_item_titles_container)
        ViewGroup titlesContainer;
        @BindView(R.id.call_item_summary)
        ViewGroup summaryContainer;
        @BindView(R.id.call_item_container)
        ViewGroup dataContainer;

        @BindView(R.id.call_item_title)
        EmoticonTextView title;
        @BindView(R.id.call_item_subtitle)
        EmoticonTextView subtitle;

        @BindView(R.id.call_item_icon)
        ImageView callType;

        @BindView(R.id.call_item_timestamp)
        TextView timestamp;
        @BindView(R.id.call_header_text)
        TextView header;
        @BindView(R.id.call_item_child_count_container)
        View childCountContainer;
        @BindView(R.id.call_item_child_count)
        TextView childCount;
        @BindView(R.id.call_item_enriched_call_count)
        TextView enrichedCallCount;
        @BindView(R.id.call_item_enriched_call_container)
        View enrichedCallContainer;

        @BindView(R.id.call_item_profile_photo)
        ContactImageView contactPhoto;

        @BindView(R.id.history_item_undo_options)
        View undoAction;

        /**
         * Reused on each tap to avoid allocating rectangles.
         */
        private Rect titleBounds = new Rect();
        private Rect photoBounds = new Rect();

        /**
         * Set by bindEntry and animateUndo; clicks on the undo button are ignored while false.
         */
        private boolean undoShown;
        /**
         * The adapter group position of this row, passed back through onUndoClick.
         */
        private int undoPosition;

        public GroupViewHolder(View view, ItemActionListener listener) {
            super(view, listener);
            ButterKnife.bind(this, view);
            // The undo button is inside the undo panel, not a bound field, so its click is wired
            // here.
            view.findViewById(R.id.history_item_undo_button).setOnClickListener(this);
        }

        /**
         * Showing slides the data container left by the screen width and the undo panel in to 0;
         * hiding snaps the data off screen, then slides it back and moves the panel off to the
         * right, each over 300 ms.
         */
        private void animateUndo(boolean show) {
            undoShown = show;

            if (show) {
                dataContainer.animate()
                        .setDuration(300)
                        .translationX(-swipeDistance);

                undoAction.animate()
                        .setDuration(300)
                        .translationX(0);
            } else {
                dataContainer.setTranslationX(-swipeDistance);
                dataContainer.animate()
                        .setDuration(300)
                        .translationX(0);

                undoAction.animate()
                        .setDuration(300)
                        .translationX(swipeDistance);
            }
        }

        public void bindEntry(@NonNull AbstractLogEntry entry,
                              int callCount,
                              boolean undoShown,
                              int position,
                              boolean expanded) {
            if (entry instanceof CallLogEntry) {
                super.bindCallEntry((CallLogEntry) entry);
            } else {
                super.bindIpCall((IPCall.LogEntry) entry);
            }

            this.undoPosition = position;
            this.undoShown = undoShown;

            // A collapsed group with a call count above 0 shows the "view more" label and fades in
            // the important marker and the enriched container.
            if (callCount > 0 && !expanded) {
                enrichedCallCount.setText(R.string.call_item_view_more);
                ViewUtils.setAlphaClamped(enrichedCallImportant, 0);
                ViewUtils.fadeIn(enrichedCallImportant, (Animator.AnimatorListener) null);
                ViewUtils.setAlphaClamped(enrichedCallContainer, 0);
                ViewUtils.fadeIn(enrichedCallContainer, new EnrichedContainerAnimatorListener(this));
                ViewUtils.setVisibilityIfChanged(enrichedCallCount, View.VISIBLE);
            } else {
                ViewUtils.setVisibilityIfChanged(enrichedCallCount, View.GONE);
                ViewUtils.setVisibilityIfChanged(enrichedCallContainer, View.GONE);
            }

            // Rows waiting for deletion animate the undo panel in on every bind; others reset both
            // translations at once, since a recycled holder may still be shifted.
            if (this.undoShown) {
                animateUndo(true);
            } else {
                undoAction.setTranslationX(swipeDistance);
                dataContainer.setTranslationX(0);
            }
        }

        @Override
        public void onClick(View v) {
            if (undoShown && v.getId() == R.id.history_item_undo_button) {
                listener.onUndoClick(undoPosition);
                animateUndo(false);
            }
        }

        public boolean handleTap(int x, int y) {
            // Taps inside a visible header are not passed to the photo or title.
            int offY = header.getVisibility() == View.VISIBLE ? header.getHeight() : 0;

            Rect containerBounds = new Rect();
            itemView.getDrawingRect(containerBounds);

            // Both target rectangles are computed relative to the same container so they can be
            // compared with the touch point.
            ViewGroup root = (ViewGroup) itemView.findViewById(R.id.call_test);
            ViewUtils.getRectRelativeTo(contactPhoto, root, photoBounds);

            // Any tap at or left of the photo's right edge below the header counts as a photo tap,
            // including taps above or below the photo.
            if (x <= photoBounds.right && y >= offY) {
                listener.onContactPhotoClick(entry.getNumber(), entry.getDisplayNumber(), contactPhoto);
                return true;
            }

            ViewUtils.getRectRelativeTo(titlesContainer, root, titleBounds);

            // A title tap reports the raw number from the bound entry.
            if (titleBounds.contains(x, y)) {
                String number = entry.getNumber();
                if (title.getText() != null) {
                    title.getText().toString();
                }
                listener.onTitleClick(number);
                return true;
            }

            return false;
        }
    }

    /**
     * Holder for the external placeholder view; it only needs the base setup.
     */
    public static final class PlaceholderViewHolder extends BaseViewHolder {

        PlaceholderViewHolder(View itemView, ItemActionListener listener) {
            super(itemView, listener);
        }
    }

    /**
     * ViewHolder for call log group child items.
     */
    public static final class ChildViewHolder extends BaseViewHolder implements View.OnClickListener {
        /**
         * Type 0 holders fill the call-detail views and type 1 holders fill the redial buttons, so
         * the fields of the other type stay null.
         */
        Context context;
        public TextView typeText;
        public TextView durationText;
        public TextView timestampText;
        public ImageView typeIcon;

        private View redialButton;
        private View redialEnrichedButton;
        private View redialVideoButton;
        private LinearLayout enrichedContainer;
        private Transformation transformation;

        private TextView voiceDurationText;
        private ImageView voiceActionIcon;
        private String numberText;
        public int position;

        @Inject
        Picasso picasso;
        @Inject
        ContactsApi2 contactsApi;

        public ChildViewHolder(View itemView, int type, ItemActionListener listener) {
            super(itemView, listener);

            // Injects picasso and contactsApi for this holder.
            RcsApplication.getRcsComponent().inject(this);

            this.listener = listener;
            context = itemView.getContext();

            if (type == 0) {
                context = itemView.getContext();
                transformation = new ak(context.getResources().getDimensionPixelSize(R.dimen.call_log_item_round_corner_radius));
                typeIcon = (ImageView) itemView.findViewById(R.id.call_log_item_child_icon);
                typeText = (TextView) itemView.findViewById(R.id.call_log_item_child_type);
                durationText = (TextView) itemView.findViewById(R.id.call_log_item_child_duration);
                timestampText = (TextView) itemView.findViewById(R.id.call_log_item_child_timestamp);
                enrichedContainer = (LinearLayout) itemView.findViewById(R.id.call_item_enriched_call_items);
            } else if (type == 1) {
                ViewGroup redialContainer = (ViewGroup) itemView.findViewById(R.id.call_log_item_child_redial);
                redialButton = redialContainer.findViewById(R.id.call_log_item_redial);
                redialButton.setOnClickListener(this);
                redialEnrichedButton = redialContainer.findViewById(R.id.call_log_item_redial_enriched_call);
                redialEnrichedButton.setOnClickListener(this);
                redialVideoButton = redialContainer.findViewById(R.id.call_log_item_redial_ip_video_call);
                redialVideoButton.setOnClickListener(this);
            }
        }

        /**
         * The inflated image is appended to enrichedContainer, so the new view is its last child;
         * tapping it opens the location through LocationClickListener.
         */
        private void addMapImage(LayoutInflater inflater, double latitude, double longitude, String label) {
            inflater.inflate(R.layout.call_log_item_child_image, enrichedContainer);
            ImageView imageView = (ImageView) enrichedContainer.getChildAt(enrichedContainer.getChildCount() - 1);

            // Cancels any Picasso request still tied to this image view before a new one is
            // started.
            picasso.cancelRequest(imageView);
            picasso.load(LocationUtils.getGoogleMapsImageUrl(latitude, longitude))
                    .fit()
                    .centerCrop()
                    .transform(transformation)
                    .placeholder(R.drawable.bg_call_log_enriched_call_item)
                    .into(imageView);
            imageView.setOnClickListener(new LocationClickListener(this, latitude, longitude, label));
        }

        /**
         * Same layout and loading as addMapImage, but the image comes from the given Uri and a tap
         * opens it as an attachment.
         */
        private void addImage(LayoutInflater inflater, Uri data) {
            inflater.inflate(R.layout.call_log_item_child_image, enrichedContainer);
            ImageView imageView = (ImageView) enrichedContainer.getChildAt(enrichedContainer.getChildCount() - 1);

            picasso.cancelRequest(imageView);
            picasso.load(data)
                    .fit()
                    .centerCrop()
                    .transform(transformation)
                    .placeholder(R.drawable.bg_call_log_enriched_call_item)
                    .into(imageView);
            imageView.setOnClickListener(new AttachmentClickListener(this, data));
        }

        /**
         * The voice views exist only after bindCallEntry has inflated a voice memo for this
         * holder.
         */
        public final void updatePlayback(int audioPosition, boolean audioPlaying) {
            voiceDurationText.setText(MediaUtils.formatDuration(audioPosition));
            voiceActionIcon.setImageResource(audioPlaying ? R.drawable.ic_notification_pause : R.drawable.ic_notification_play);
        }

        @Override
        public void bindIpCall(@NonNull IPCall.LogEntry entry) {
            super.bindIpCall(entry);
            // IP calls have no enriched content, so the container is emptied and ends up hidden.
            enrichedContainer.removeAllViews();

            enrichedContainer.setVisibility(enrichedContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        }

        /**
         * Items are added in this order: picture or subject image, call location, voice memo, then
         * each shared item.
         */
        @Override
        public void bindCallEntry(@NonNull CallLogEntry entry) {
            super.bindCallEntry(entry);

            CallSharedInfo info = entry.getSharedInfo();

            // Emptied on every bind so a recycled holder does not keep the previous row's items.
            enrichedContainer.removeAllViews();

           LayoutInflater inflater = LayoutInflater.from(context);
           Uri data;

            // A picture file that is not an image falls back to the subject parsed as a Uri; with
            // no subject no image is added.
            if (entry.getPictureFile() != null && MimeType.fromFile(entry.getPictureFile()).isImage()) {
                data = Uri.fromFile(entry.getPictureFile());
             } else {
                if (entry.getSubject() != null) {
                    data = Uri.parse(entry.getSubject());
                } else {
                    data = null;
                }
            }

            if (data != null) {
                addImage(inflater, data);
            }

            Location location = entry.getLocation();

            if (location != null) {
                addMapImage(inflater, location.getLatitude(), location.getLongitude(), null);
            }

            // The voice memo views found here replace any set earlier, so playback updates go to
            // the memo of the current entry.
            if (entry.getVideoFile() != null) {
                inflater.inflate(R.layout.call_log_item_child_audio, enrichedContainer);
                View voiceMemo = enrichedContainer.getChildAt(enrichedContainer.getChildCount() - 1);
                this.voiceActionIcon = (ImageView) voiceMemo.findViewById(R.id.call_item_enriched_call_voice_action);
                this.voiceDurationText = (TextView) voiceMemo.findViewById(R.id.call_item_enriched_call_voice_duration);
                voiceMemo.setOnClickListener(this);
            }

            // Geolocation items add a map, Uri items add an image, file items add a row showing
            // the file's display name; other types add nothing.
            if (info != null && CollectionUtils.isNotEmpty(info.getItems())) {
                for (CallSharedInfo.Item sharedItem : info.getItems()) {
                    if (sharedItem.getType() == CallSharedInfo.ItemType.GEOLOC) {
                        GeolocPush geoloc = sharedItem.getGeoloc();

                        addMapImage(inflater, geoloc.getLatitude(), geoloc.getLongitude(), geoloc.getLabel());
                    } else if (sharedItem.getType() == CallSharedInfo.ItemType.URI) {
                        addImage(inflater, sharedItem.getUri());
                    } else if (sharedItem.getType() == CallSharedInfo.ItemType.FILE) {
                        Uri uri = sharedItem.getUri();
                        inflater.inflate(R.layout.call_log_item_child_misc_file, enrichedContainer);
                        ViewGroup itemController = (ViewGroup) enrichedContainer.getChildAt(enrichedContainer.getChildCount() - 1);
                        final TextView typeView = (TextView) itemController.findViewById(R.id.tv_file_type);
                        typeView.setText(FilePathUtils.queryDisplayName(context, uri));
                        itemController.setOnClickListener(new AttachmentPreviewClickListener(this, uri));
                    }
                }
            }

            // The container is shown only when at least one item was added.
            enrichedContainer.setVisibility(enrichedContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        }

        /**
         * All three buttons are hidden first so a recycled row starts clean; they are shown again
         * only when isSeparatorsOnly is true.
         */
        public final void bindRedial(PhoneNumber number) {
            ViewUtils.setVisibilityIfChanged(redialButton, View.GONE);
            ViewUtils.setVisibilityIfChanged(redialEnrichedButton, View.GONE);
            ViewUtils.setVisibilityIfChanged(redialVideoButton, View.GONE);
            if (number.isSeparatorsOnly()) {
                ViewUtils.setVisibilityIfChanged(redialButton, View.VISIBLE);
                // The enriched redial is shown but disabled at half opacity unless
                // isNetworkUnknown is true and the number supports the call composer.
                boolean enableRedial = NetworkUtils2.isNetworkUnknown(context) && PreCallLauncher.supportsCallComposer(number);

                ViewUtils.setVisibilityIfChanged(redialEnrichedButton, View.VISIBLE);
                redialEnrichedButton.setEnabled(enableRedial);
                redialEnrichedButton.setAlpha(enableRedial ? 1.0f : 0.5f);

                RcsContactInfo rcsContactInfo = ContactsApi2.findRcsContact(number);
                // The video button needs a known RCS contact, the service activated, and video
                // calls supported both by settings and by the contact.
                if (rcsContactInfo != null && RcsSettings.getInstance().isServiceActivated()
                        && RcsSettings.getInstance().isIPVideoCallSupported()
                        && rcsContactInfo.getCapabilities().isIPVideoCallSupported()) {
                    ViewUtils.setVisibilityIfChanged(redialVideoButton, View.VISIBLE);
                    // Once shown, it is enabled only while video calls are available and the
                    // service is active.
                    enableRedial =
                            (RcsSettings.getInstance().isIPVideoCallAvailable() && RcsSettings.getInstance()
                                    .isServiceActivated());
                    redialVideoButton.setEnabled(enableRedial);
                    redialVideoButton.setAlpha(enableRedial ? 1.0f : 0.5f);

                }

            }

            // Kept for onClick, which reports it to the listener.
            this.numberText = number.getNumber();
        }

        /**
         * Shows the memo's full length read from the file, with the play icon, for rows that are
         * not playing.
         */
        public final void updateVoiceLabel() {
            if (((CallLogEntry) entry).getVideoFile() != null) {
                voiceDurationText.setText(MediaUtils.formatDuration(MediaUtils.getDuration(((CallLogEntry) entry).getVideoFile().getPath())));
                voiceActionIcon.setImageResource(R.drawable.ic_notification_play);
            }
        }

        @Override
        public void onClick(View view) {
            // Both redial buttons use one callback; the flag is true only for the enriched-call
            // button.
            if (view.getId() == R.id.call_log_item_redial || view.getId() == R.id.call_log_item_redial_enriched_call) {
                this.listener.onRedialClick(this.numberText, view.getId() == R.id.call_log_item_redial_enriched_call);
            } else if (view.getId() == R.id.call_item_enriched_call_voice) {
                if (((CallLogEntry) entry).getVideoFile() != null) {
                    String sharedInfoPath = ((CallLogEntry) entry).getVideoFile().getPath();
                    // The HistoryId uses this entry's id, which onBindChildViewHolder later
                    // compares with the highlighted record id to show playback.
                    HistoryId highlightId = new HistoryId(ChatMessageType.RICH_CALL_SHARING_IN, entry.getId());
                    this.listener.onSharedInfoClick(entry.getNumber(), sharedInfoPath, highlightId);
                }
            } else if (view.getId() == R.id.call_log_item_redial_ip_video_call) {
                this.listener.onVideoCallClick(this.numberText);
            }

        }
    }

    /**
     * Receives user actions from group and child rows; every holder holds the same instance.
     */
    public interface ItemActionListener {
        /**
         * Called when the undo action of a call-log item is pressed.
         */
        void onUndoClick(int position);

        /**
         * Called when a call-log item's contact photo is tapped.
         */
        void onContactPhotoClick(String number, CharSequence formattedNumber, ImageView photo);

        /**
         * Called when the call-log item's title is tapped.
         */
        void onTitleClick(String number);

        /**
         * Called when a shared-item is tapped.
         */
        void onSharedInfoClick(String number, String filePath, HistoryId highlightId);

        /**
         * Called when the redial icon is tapped.
         */
        void onRedialClick(String number, boolean shouldDialEnrichedCall);

        /**
         * Called when the video-call redial button is tapped, with the number bound to the redial
         * row.
         */
        void onVideoCallClick(String number);


    }

    /**
     * Receives filter changes from setFilter and clearFilter.
     */
    public interface FilterListener {
        /**
         * Called when a filter is proposed for the list.
         */
        void onFilterChanged(String filter);

        /**
         * Called when the filter is cleared.
         */
        void onFilterCleared();
    }

    /**
     * Turns cursor change and invalidation into cursorReady updates and full rebinds; group
     * boundaries are not recomputed here, they only come from the GroupedCursor constructor.
     */
    private final class CursorDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            cursorReady = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            cursorReady = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Presents a row cursor as a list of groups: count and position are group indices, and moving
     * to a group moves the wrapped cursor to that group's first row.
     */
    private final class GroupedCursor extends CursorWrapper {
        /**
         * Row count of the wrapped cursor, taken when the groups were built.
         */
        private int rowCount;
        /**
         * Index of the first row of each group, in ascending order.
         */
        private List<Integer> groupStarts;
        /**
         * Sum of getEntryCallCount for each group's rows; it can differ from the group's row
         * count.
         */
        private List<Integer> groupCounts;
        /**
         * Group index last passed to moveToPosition; moveToPrevious leaves it unchanged.
         */
        private int currentPosition;

        public GroupedCursor(Cursor cursor) {
            super(cursor);

            Calendar lastCal = new GregorianCalendar();
            Calendar nowCal = new GregorianCalendar();
            groupStarts = new ArrayList<>();
            groupCounts = new ArrayList<>();

            // A null, closed or empty cursor leaves both lists empty, so getCount is 0.
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                long lastTimestamp = 0;
                rowCount = cursor.getCount();
                String lastNumber = null;

                for (int i = 0; i < rowCount; i++) {
                    cursor.moveToPosition(i);

                    AbstractLogEntry entry;

                    if (cursor.getColumnIndex("is_video") == -1) {
                        entry = new CallLogEntry(cursor, contactResolver);
                    } else {
                        entry = IPCall.parseCursor(cursor);
                    }

                    // Each unread missed call forms a group by itself and leaves lastNumber and
                    // lastTimestamp unchanged.
                    boolean isUnviewedMissedCall = entry.isMissed() && entry.isNew();

                    if (isUnviewedMissedCall) {
                        // unviewed missed calls are not grouped
                        groupStarts.add(groupStarts.size(), i);
                        groupCounts.add(groupCounts.size(), getEntryCallCount(entry));
                    } else {
                        String number = entry.getDisplayNumber();
                        long timestamp = entry.getDate();

                        lastCal.setTimeInMillis(lastTimestamp);
                        nowCal.setTimeInMillis(timestamp);

                        // A new group starts when the number changes or the call is on another day
                        boolean newGroup = !TextUtils.equals(lastNumber, number)
                                || !DateTimeUtils.isSameDay(lastCal, nowCal);

                        if (newGroup) {
                            // Put a group for first time found entry
                            groupStarts.add(groupStarts.size(), i);
                            groupCounts.add(groupCounts.size(), getEntryCallCount(entry));

                            lastNumber = number;
                            lastTimestamp = timestamp;
                        } else {
                            // Add to the group count that was started eariler
                            if (!groupCounts.isEmpty()) {
                                // The row is added to the most recent group, whichever branch
                                // created it.
                                int updateIndex = groupCounts.size() - 1;
                                groupCounts.set(updateIndex, groupCounts.get(updateIndex) + getEntryCallCount(entry));
                            }
                        }
                    }
                }
            }
        }

        public int getGroupCallCount(int groupId) {
            return groupCounts.get(groupId);
        }

        /**
         * With starts [0, 2, 5] and 7 rows, group 1 has 5 - 2 = 3 rows and the last group has 7 -
         * 5 = 2.
         */
        public int getGroupRowCount(int groupId) {
            if (groupStarts.size() == 0) {
                return 0;
            }
            int count = groupId == groupStarts.size() - 1 ?
                    rowCount :
                    groupStarts.get(groupId + 1);
            count -= groupStarts.get(groupId);

            return count;
        }

        /**
         * Each call returns a new window over the shared wrapped cursor, so moving it also moves
         * this GroupedCursor's underlying row.
         */
        public Cursor getGroupCursor(int groupId) {
            return new RangeCursor(getWrappedCursor(), groupStarts.get(groupId), getGroupRowCount(groupId));
        }

        @Override
        public int getCount() {
            return groupStarts.size();
        }

        @Override
        public int getPosition() {
            return currentPosition;
        }

        @Override
        public boolean moveToPosition(int position) {
            currentPosition = position;
            // Maps the group index to its first row; an index outside groupStarts throws
            // IndexOutOfBoundsException from the list.
            return super.moveToPosition(groupStarts.get(position));
        }

        @Override
        public boolean moveToPrevious() {
            // Returns false at group 0 without moving; otherwise it moves to the previous group's
            // first row while getPosition still reports the current group.
            return currentPosition != 0 && super.moveToPosition(groupStarts.get(currentPosition - 1));
        }

        /**
         * A window of count rows starting at offset in the wrapped cursor; with offset 2, position
         * 1 reaches wrapped row 3.
         */
        public final class RangeCursor extends CursorWrapper {
            private int offset;
            private int count;

            public RangeCursor(Cursor cursor, int start, int count) {
                super(cursor);
                offset = start;
                this.count = count;
            }

            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean moveToPosition(int position) {
                return getWrappedCursor().moveToPosition(position + offset);
            }

            /**
             * The window shares the wrapped cursor, so closing it here would close the cursor the
             * adapter still reads.
             */
            @Override
            public void close() {
                // Ignore. The wrapped cursor will be closed with the outer one.
            }

            @Override
            public void registerContentObserver(ContentObserver observer) {
                // Ignore.
            }

            @Override
            public void unregisterContentObserver(ContentObserver observer) {
                // Ignore.
            }
        }
    }

    /**
     * Takes a copy of the pending ids and clears the set before starting the task, so ids marked
     * afterwards wait for the next run.
     */
    private final class DeleteRunnable implements Runnable {
        @Override
        public void run() {
            if (hasPendingDeletes()) {
                Timber.v("Execute pending deletes: count=%1$s", pendingDeletes.size());
                Long[] deletes = pendingDeletes.toArray(new Long[pendingDeletes.size()]);
                pendingDeletes.clear();
                new DeleteTask().execute(deletes);
            }
        }
    }


    /**
     * Deletes each id from both the enriched call log and the IP call store, whichever one the row
     * came from, off the main thread using the application context.
     */
    private final class DeleteTask extends AsyncTask<Long, Void, Void> {
        @Override
        protected Void doInBackground(Long... params) {
            for (long id : params) {
                EnrichedCallLog.Calls.deleteCall(context.getApplicationContext(), id);
                IPCall.getInstance().removeCall(id);
            }

            return null;
        }
    }
}
