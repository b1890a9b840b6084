/*
 * Shows a chat's shared media as a vertical list of rows, each either a one-element date header or
 * a three-slot array of media items, built from chat history pages. The fragment reads the chat id
 * and display flags from its arguments, hides or shows the content depending on the
 * external-storage permission, and runs loader 1. That loader is seeded with the adapter's last
 * row and item count, so each run continues from the oldest item already shown. Loader 1 is
 * restarted by the adapter's change callback, by a granted permission result, and by a
 * phone-number event for the same single-chat peer; that event also clears the adapter first. Each
 * result is handed to the adapter and toggles between the list and the empty view.
 */
package com.meldalio.joyn.messaging.sharedmedia.ui.fragments;

import android.Manifest;
import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.xms.MmsContent;
import com.brasavik.rcs.provider.xms.XMS;
import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.incall.PhoneNumberEvent;
import com.meldalio.joyn.common.DateTimeUtils;
import com.meldalio.joyn.common.ui.fragments.BasePermissionFragment;
import com.meldalio.joyn.messaging.chat.ChatHistoryLoader;
import com.meldalio.joyn.messaging.chat.mms.MmsUtils2;
import com.meldalio.joyn.messaging.sharedmedia.SharedMediaLoaders;
import com.meldalio.joyn.messaging.sharedmedia.ui.adapter.MediaAdapter;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.joyn.permissions.ui.PermissionRequester;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.GeolocParser;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SharedMediaGalleryFragment extends BasePermissionFragment implements LoaderManager.LoaderCallbacks, MediaAdapter.ItemsChangedListener {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.shared_gallery_empty_view)
    TextView emptyView;
    /**
     * Created in onCreateView and released in onDestroyView, so the bound views are only valid
     * between those two calls.
     */
    private Unbinder unbinder;
    private MediaAdapter adapter;

    /**
     * Read from the arguments in onViewCreated and used both to build each loader and to match
     * phone-number events.
     */
    private ChatId chatId;

    private static final String ARG_HAS_TRANSITIONS = "arg_has_transitions";
    private static final String ARG_USE_LIGHT_TEXT = "arg_use_light_text";
    private PermissionRequester permissionsHelper;

    /**
     * Defaults to layout transitions on and dark text.
     */
    public static SharedMediaGalleryFragment newInstance(ChatId chatId) {
        return newInstance(chatId, true, false);
    }

    public static SharedMediaGalleryFragment newInstance(ChatId chatId, boolean hasTransitions, boolean useLightText) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("chatId", chatId);
        arguments.putBoolean(ARG_HAS_TRANSITIONS, hasTransitions);
        arguments.putBoolean(ARG_USE_LIGHT_TEXT, useLightText);
        SharedMediaGalleryFragment fragment = new SharedMediaGalleryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.shared_media_gallery_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps a second onCreate on the same instance from registering twice; the
        // matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, rootView);
        // The helper switches between the permissions panel and the content panel of this layout
        // for the storage permission.
        permissionsHelper = new PermissionRequester(this,
                ButterKnife.findById(rootView, R.id.shared_gallery_permissions),
                ButterKnife.findById(rootView, R.id.shared_gallery_content),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPermissionState();
    }

    /**
     * Re-checks the permission when the fragment becomes visible, since onResume alone does not
     * cover every way the fragment can become visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshPermissionState();
        }
    }

    private void refreshPermissionState() {
        // Null until onCreateView has run; the visibility hint can arrive before the view exists.
        if (permissionsHelper != null) {
            if (isPermissionsGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionsHelper.showContent();
            } else {
                permissionsHelper.showPermissionsInfo();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        boolean isLight = false;
        if (getArguments() != null) {
            // Transitions default to on when the flag is absent, matching the one-argument
            // factory. The cast requires the recycler's parent in the layout to be a FrameLayout.
            if (getArguments().getBoolean(ARG_HAS_TRANSITIONS, true)) {
                FrameLayout parent = (FrameLayout) recyclerView.getParent();
                parent.setLayoutTransition(new LayoutTransition());
            }
            isLight = getArguments().getBoolean(ARG_USE_LIGHT_TEXT, false);
            chatId = (ChatId) getArguments().getParcelable("chatId");
            if (isLight) {
                emptyView.setTextColor(Color.WHITE);
            }
        }

        // The adapter must exist before initLoader, because onCreateLoader reads its last row and
        // item count.
        adapter = new MediaAdapter(getActivity(), this, isLight);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // With no item animator, rows replaced by a reload change in place instead of animating.
        recyclerView.setItemAnimator(null);

        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @NonNull
    @Override
    public Loader<List<MediaAdapter.MediaItem[]>> onCreateLoader(int id, Bundle args) {
        // A reset clears the adapter before its last row and item count are read, so the new
        // loader works from the adapter's cleared state rather than appending to stale rows.
        if (args != null && args.getBoolean("reset_loader", false)) {
            adapter.clear();
        }
        return new MediaLoader(getContext(), chatId, adapter.getLastRow(), adapter.getItemCount());
    }

    /**
     * While the adapter holds at most this many items, loadPreviousFiltered is called with its
     * flag set to true; at 6 or more it gets false.
     */
    private static final int SKIP_ITEMS_COUNT = 5;

    /**
     * Builds the next batch of rows on a background thread. It resumes from the last adapter row
     * and walks history pages from newest to oldest until at least one row is produced or history
     * runs out.
     */
    private static final class MediaLoader extends AsyncTaskLoader<List<MediaAdapter.MediaItem[]>> {

        private ChatId chatId;
        /**
         * Output rows; cleared at the start of every loadInBackground.
         */
        private List<MediaAdapter.MediaItem[]> rows;
        /**
         * The adapter's last row, written into directly when it is partial, so new items can
         * finish it.
         */
        private MediaAdapter.MediaItem[] pendingRow;
        private ChatHistoryLoader historyLoader;
        /**
         * Record ids of messages whose extra data could not be found, gathered across pages of
         * this loader and passed to every loadPreviousFiltered call.
         */
        private List<Long> missingMessageIds;
        private int itemCount;

        MediaLoader(Context context, ChatId chatId, MediaAdapter.MediaItem[] itemsInLastRow, int itemCount) {
            super(context);
            this.chatId = chatId;
            pendingRow = itemsInLastRow;
            this.itemCount = itemCount;
            rows = new ArrayList<>();
            missingMessageIds = new ArrayList<>();
        }

        @Override
        protected void onStartLoading() {
            // Always loads fresh and keeps no cached result, so every start runs loadInBackground
            // again.
            forceLoad();
        }

        @Override
        public List<MediaAdapter.MediaItem[]> loadInBackground() {
            if (historyLoader == null) {
                historyLoader = SharedMediaLoaders.createHistoryLoader(getContext(), chatId);
            }

            long lastTimestamp = 0;
            rows.clear();

            int itemsInRowCount = 0;
            MediaAdapter.MediaItem[] currentRow = pendingRow;
            MediaAdapter.MediaItem[] startRow = pendingRow != null ? pendingRow.clone() : null;
            boolean lastWeek = false;

            // Finds how full the pending row is. For [A, B, null] the scan stops at index 2,
            // giving a count of 2. For a full [A, B, C] the loop ends with a count of 2 and slot 2
            // filled. For a one-element header row it ends at 0.
            if (pendingRow != null) {
                // we may have items counted past the last row, trying to pick up
                // last processed timestamp
                for (int i = 0; i < currentRow.length; i++) {
                    if (currentRow[i] != null) {
                        itemsInRowCount = i;
                    } else {
                        itemsInRowCount = i;
                        break;
                    }
                }

                // A count of 0, such as for a header-only row, leaves lastTimestamp at 0, so
                // loading starts again from the initial page.
                if (itemsInRowCount > 0) {
                    // A count of 2 with slot 2 filled means the row was full. It is emitted
                    // unchanged and a fresh row is started, resuming after C's timestamp.
                    if (itemsInRowCount == 2 && currentRow[itemsInRowCount] != null) {
                        lastTimestamp = currentRow[itemsInRowCount].timestamp;
                        rows.add(currentRow); // we have a complete row now

                        // lets use new empty row
                        currentRow = new MediaAdapter.MediaItem[3];
                        itemsInRowCount = 0;
                    } else {
                        // may just continue this row
                        lastTimestamp = currentRow[itemsInRowCount - 1].timestamp;
                    }
                    // Seeds the week flag that the header test compares against for the first new
                    // message.
                    lastWeek = DateTimeUtils.isSameWeek(lastTimestamp);
                }
            } else {
                currentRow = new MediaAdapter.MediaItem[3];
            }

            ChatHistoryLoader.HistoryPage historyPage;

            // Repeats while a page yields no rows but more history exists, so a run of pages with
            // nothing to show does not end the load early.
            do {
                if (lastTimestamp == 0) {
                    historyPage = historyLoader.loadInitial(true);
                } else {
                    historyPage = historyLoader.loadPreviousFiltered(lastTimestamp, itemCount <= SKIP_ITEMS_COUNT,
                            missingMessageIds);
                }

                List<ChatMessage> messages = historyPage.messages;
                // Walks each page from its last index down to 0, the reverse of the page's stored
                // order.
                for (int historyIdx = messages.size() - 1; historyIdx >= 0; historyIdx--) {
                    ChatMessage message = messages.get(historyIdx);

                    boolean isSameDay = DateTimeUtils.isSameDayOfTimestamps(
                            message.getLocalTimestamp(), lastTimestamp);
                    boolean isLastWeek = DateTimeUtils.isSameWeek(message.getLocalTimestamp());

                    long localTimestamp = message.getLocalTimestamp();
                    Calendar date = new GregorianCalendar();
                    date.setTimeInMillis(localTimestamp);
                    Calendar lastDate = new GregorianCalendar();
                    lastDate.setTimeInMillis(lastTimestamp);

                    // A header is inserted before the first message, on a day change within the
                    // current week, on a day change right after a current-week message in the same
                    // month, and on any change of month or year. For example, two messages on
                    // different days of an older month get one shared header.
                    boolean oneMonth = date.get(Calendar.MONTH) == lastDate.get(Calendar.MONTH)
                            && date.get(Calendar.YEAR) == lastDate.get(Calendar.YEAR);

                    // do we need a new header?
                    if ((lastTimestamp == 0) || (isLastWeek && !isSameDay)
                            || (!isSameDay && lastWeek && oneMonth)
                            || !oneMonth) {

                        MediaAdapter.MediaItem header = new MediaAdapter.MediaItem();
                        header.header = true;
                        header.timestamp = message.getLocalTimestamp();

                        // Already have some items in the row, lets fill it with nulls
                        // and make it a new frame
                        if (itemsInRowCount > 0) {
                            // Pads the unfinished row with nulls and closes it, so a header never
                            // shares a row with items.
                            if (itemsInRowCount < 3) {
                                for (int fillNullIdx = itemsInRowCount; fillNullIdx < 3; fillNullIdx++) {
                                    currentRow[fillNullIdx] = null;
                                }
                            }

                            rows.add(currentRow);
                            itemsInRowCount = 0;
                            currentRow = new MediaAdapter.MediaItem[3];
                        }

                        // A header immediately followed by another header had no items under it,
                        // so the earlier one is dropped.
                        if (!rows.isEmpty()) {
                            MediaAdapter.MediaItem[] lastRow = rows.get(rows.size() - 1);
                            if (lastRow[0].header) {
                                rows.remove(rows.size() - 1);
                            }
                        }

                        rows.add(new MediaAdapter.MediaItem[]{header});
                    }

                    // Advances the reference point before the type checks, so a message that adds
                    // no item still counts for the next header decision.
                    lastTimestamp = message.getLocalTimestamp();
                    if (message.getMessageType().isCallComposer()) {
                        EnrichedCallLog.CallComposer.Info callComposerInfo =
                                EnrichedCallLog.CallComposer.getInfo(
                                        message.getSessionId());
                        // Call data that cannot be found is recorded, and the message adds no
                        // item.
                        if (callComposerInfo == null) {
                            missingMessageIds.add(message.getHistoryId().getRecordId());
                        }

                        // add pictures
                        if (callComposerInfo != null
                                && callComposerInfo.getPicture() != null) {
                            MediaAdapter.MediaItem item = new MediaAdapter.MediaItem();
                            // Uses the local file path when it exists and the remote URL
                            // otherwise. With only a URL, the MIME type is taken from a "jpg" file
                            // name rather than from the URL.
                            String line = callComposerInfo.getPicture().getLocalFile() == null
                                    ? callComposerInfo.getPicture().getRemoteUrl().toString()
                                    : callComposerInfo.getPicture().getLocalFile().getPath()
                                    .trim();
                            item.content = line;
                            item.timestamp = message.getLocalTimestamp();
                            item.thumbnail = message.getThumbnail();
                            MimeType mimeType;
                            if (callComposerInfo.getPicture().getLocalFile() == null) {
                                mimeType = MimeType.fromFileName("jpg");
                            } else {
                                mimeType = MimeType.fromUrl(item.content);
                            }
                            item.mimeType = mimeType;
                            currentRow[itemsInRowCount] = item;
                            itemsInRowCount++;
                        }

                        // add locations
                        if (callComposerInfo != null
                                && callComposerInfo.getLocation() != null) {
                            // Content is "latitude; longitude", for example "48.1; 11.5", and the
                            // provider name is copied into the Location.
                            String content = callComposerInfo.getLocation().getLatitude()
                                    + "; " + callComposerInfo.getLocation().getLongitude();
                            Location location = new Location(callComposerInfo.getLocation()
                                    .getProvider());
                            location.setLatitude(callComposerInfo.getLocation().getLatitude());
                            location.setLongitude(callComposerInfo.getLocation().getLongitude());

                            MediaAdapter.MediaItem item = new MediaAdapter.MediaItem();
                            item.timestamp = message.getLocalTimestamp();
                            item.content = content;
                            item.mimeType = MimeType
                                    .fromMimeType("application/vnd.gsma.rcspushlocation+xml");
                            item.location = location;

                            // A call composer message can add a picture and then a location. The
                            // picture may fill slot 2, so the row is closed before the location is
                            // placed.
                            if (itemsInRowCount == 3) {
                                rows.add(currentRow);
                                itemsInRowCount = 0;
                                currentRow = new MediaAdapter.MediaItem[3];
                            }

                            currentRow[itemsInRowCount] = item;
                            itemsInRowCount++;
                        }
                    } else if (message.getMessageType().isRichCallUnanswered()) {
                        EnrichedCallLog.CallUnanswered.Info callUnansweredInfo =
                                EnrichedCallLog.CallUnanswered.getInfo(message.getSessionId());
                        if (callUnansweredInfo == null) {
                            missingMessageIds.add(message.getHistoryId().getRecordId());
                        }

                        // add audio message
                        if (callUnansweredInfo != null
                                && callUnansweredInfo.getAudioMessage() != null
                                && callUnansweredInfo.getAudioMessage().getLocalFile() != null) {
                            String content = callUnansweredInfo
                                    .getAudioMessage().getLocalFile().getPath().trim();
                            MediaAdapter.MediaItem item = new MediaAdapter.MediaItem();
                            item.timestamp = message.getLocalTimestamp();
                            item.content = content;
                            item.mimeType = MimeType.fromUrl(content);
                            currentRow[itemsInRowCount] = item;
                            itemsInRowCount++;
                        }
                    } else if (message.getMessageType().isLocation()
                            || (message.getMessageType().isFileTransfer()
                            && message.getMimeType().isGeoloc())) {
                        // Location messages and geolocation file transfers share one path. Content
                        // that cannot be parsed is recorded as missing, and the message adds no
                        // item.
                        GeolocPush geoloc = GeolocParser.parse(message.getContent());
                        if (geoloc == null) {
                            missingMessageIds.add(message.getHistoryId().getRecordId());
                        } else {
                            Location location = new Location(geoloc.getLabel());
                            location.setLatitude(geoloc.getLatitude());
                            location.setLongitude(geoloc.getLongitude());

                            MediaAdapter.MediaItem item = new MediaAdapter.MediaItem();
                            item.timestamp = message.getLocalTimestamp();
                            item.content = geoloc.getLatitude() + "; " + geoloc.getLongitude();
                            item.mimeType = MimeType
                                    .fromMimeType("application/vnd.gsma.rcspushlocation+xml");
                            item.location = location;
                            currentRow[itemsInRowCount] = item;
                            itemsInRowCount++;
                        }
                    } else if (message.getMessageType().isMms()) {
                        // Lets go for attachments in MMS
                        for (MmsContent content : XMS.getInstance()
                                .getMmsContents(message.getHistoryId().getRecordId())) {
                            MimeType mimeType = MimeType.fromMimeType(content.getMimeType());
                            // We do not need plain text attachments here
                            if (!mimeType.isTextPlain()) {
                                MediaAdapter.MediaItem item = new MediaAdapter.MediaItem();
                                item.timestamp = message.getLocalTimestamp();
                                item.file = MmsUtils2.getMmsAttachmentFile(getContext(),
                                        content.getId());
                                item.mimeType = MimeType.fromMimeType(content.getMimeType());

                                // if for any reason we need to create new row
                                if (itemsInRowCount == 3) {
                                    rows.add(currentRow);
                                    itemsInRowCount = 0;
                                    currentRow = new MediaAdapter.MediaItem[3];
                                }

                                currentRow[itemsInRowCount] = item;
                                itemsInRowCount++;
                            }
                        }
                    } else {
                        // Every other message type becomes a single item built from its own
                        // content, MIME type and thumbnail.
                        MediaAdapter.MediaItem item = new MediaAdapter.MediaItem();
                        item.timestamp = message.getLocalTimestamp();
                        item.content = message.getContent();
                        if (item.content != null) {
                            item.content = item.content.trim();
                        }
                        item.mimeType = message.getMimeType();
                        item.thumbnail = message.getThumbnail();
                        // Unlike the multi-item branches, this write has no full-row check; the
                        // flush below runs after every message, so the count is at most 2 here.
                        currentRow[itemsInRowCount] = item;
                        itemsInRowCount++;
                    }

                    // Carried forward so the header test on the next message can compare against
                    // this message's week.
                    lastWeek = isLastWeek;

                    // Because && binds tighter than ||, a row is closed when it holds three items,
                    // or when it holds any items and this is the page's last message. A page
                    // ending with [X, null, null] therefore emits that padded row, and it becomes
                    // the pending row of the next load.
                    if (itemsInRowCount == 3 || itemsInRowCount > 0 && historyIdx == 0) {
                        if (itemsInRowCount < 3) {
                            for (int fillWithNullIdx = itemsInRowCount; fillWithNullIdx < 3;
                                    fillWithNullIdx++) {
                                currentRow[fillWithNullIdx] = null;
                            }
                        }

                        itemsInRowCount = 0;
                        rows.add(currentRow);
                        currentRow = new MediaAdapter.MediaItem[3];
                    }
                }

                if (!rows.isEmpty()) {
                    MediaAdapter.MediaItem[] lastRow = rows.get(rows.size() - 1);
                    // A header left last in the batch has no items after it in this page, so it is
                    // removed before the result is returned.
                    if (lastRow.length == 1 && lastRow[0].header) {
                        rows.remove(rows.size() - 1);
                    }

                    // With a pending row and only one output row, the row may be the pending row
                    // re-emitted with nothing new. Entries are compared by reference against the
                    // clone taken before any writes. If every entry matches, null is returned
                    // instead of a duplicate row.
                    if (rows.size() == 1 && pendingRow != null) {
                        // a single row, is it still the one we started with?
                        MediaAdapter.MediaItem[] actualRow = rows.get(rows.size() - 1);
                        boolean sameAsBefore = true;
                        for (int i = 0; i < startRow.length; i++) {
                            if (actualRow[i] != startRow[i]) {
                                sameAsBefore = false;
                                break;
                            }
                        }

                        // no new rows
                        if (sameAsBefore) {
                            return null;
                        }
                    }
                } else {
                    // Nothing usable was produced, so the next iteration continues from the
                    // timestamp of this page's message at index 0.
                    if (historyPage.hasMore) {
                        lastTimestamp = messages.get(0).getLocalTimestamp();
                    }
                }
            }
            while (rows.isEmpty() && historyPage.hasMore);

            // Can be empty when history ran out without any rows.
            return rows;
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        List<MediaAdapter.MediaItem[]> items = (List<MediaAdapter.MediaItem[]>) data;
        adapter.setItems(items);
        boolean hasItems = adapter.getItemCount() > 0;
        ViewUtils.setVisibilityIfChanged(recyclerView, hasItems ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibilityIfChanged(emptyView, hasItems ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventContentSharingUpdate(PhoneNumberEvent event) {
        // Only single chats whose peer number matches the event's number trigger a reload. The
        // reset flag makes onCreateLoader clear the adapter, and isAdded guards against calling
        // the loader manager when the fragment is detached.
        if (PhoneNumbers.areSameNumbers(chatId.peer, event.getPhoneNumber()) && chatId.isSingleChat()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("reset_loader", true);
            if (isAdded()) {
                getLoaderManager().restartLoader(1, bundle, this);
            }
        }
    }

    @Override
    public final void onChanged() {
        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_header_mode", 18);
        outState.putBoolean("key_margins_fixed", false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The helper sees every result. The list is reloaded only when request code 100 returns
        // with every permission granted.
        permissionsHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100
                && PermissionUtils.allGranted(permissions, grantResults)) {
            getLoaderManager().restartLoader(1, null, this);
        }
    }
}
