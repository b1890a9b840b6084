/*
 * Backs a group chat details screen. loadGroupChat reads the group's subject, icon and
 * participants from the messaging API, works out whether data management is allowed, and posts all
 * of these to LiveData. It then starts a background loader and subscribes to EventBus. Subject and
 * image edits are kept locally and sent to ChatManager only when the view model is cleared, unless
 * a ChatInfoUpdatedEvent for the same group reloads the server values first. Event handlers run on
 * the posting thread, so all LiveData writes use postValue, and latestGroupData mirrors the newest
 * posted value.
 */
package com.meldalio.joyn.messaging.chat.ui.models;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.location.Location;

import com.brasavik.rcs.provider.messaging.GroupChatInfo;
import com.brasavik.rcs.provider.messaging.GroupChatMetadata;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.contacts.ContactIdGroups;
import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.joyn.messaging.chat.rcs.ChatClosedEvent;
import com.meldalio.joyn.messaging.chat.rcs.ChatInfoUpdatedEvent;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.files.MimeType;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import timber.log.Timber;
import kotlin.concurrent.ThreadsKt;

public final class GroupChatDetailsViewModel extends AndroidViewModel {

    private final MutableLiveData<GroupData> mutableGroupData = new MutableLiveData<>();
    private final LiveData<GroupData> groupData = mutableGroupData;
    private final MutableLiveData<List<GroupMediaItem>> mutableMembers = new MutableLiveData<>();
    private final LiveData<List<GroupMediaItem>> members = mutableMembers;
    private final MutableLiveData<Boolean> mutableDataMngAllowed = new MutableLiveData<>();
    private LiveData<Boolean> dataMngAllowed = mutableDataMngAllowed;
    private final MutableLiveData<List<String>> mutableParticipantNumbers = new MutableLiveData<>();
    private LiveData<List<String>> participantNumbers = mutableParticipantNumbers;

    /**
     * Set by setSubject and setImage and cleared by an info update event; onCleared sends only the
     * fields whose flag is still set.
     */
    private boolean subjectChanged;
    private boolean imageChanged;
    /**
     * Newest GroupData handed to postValue; it is volatile because whichever thread calls
     * postGroupData writes it, and onCleared and the setters read it.
     */
    private volatile GroupData latestGroupData;

    /**
     * loadGroupChat calls the component's inject on this object before it first reads chatApi, and
     * the other methods rely on that having run.
     */
    public ChatId groupChatId;
    public MessagingApi chatApi;
    public ChatManager chatManager;

    public GroupChatDetailsViewModel(Application application) {
        super(application);
    }

    /**
     * Every GroupData post goes through here, so latestGroupData never falls behind what was
     * posted.
     */
    private void postGroupData(GroupData data) {
        latestGroupData = data;
        mutableGroupData.postValue(data);
    }

    /**
     * Gives code outside the class write access to the members LiveData; this class itself never
     * writes it.
     */
    public static final MutableLiveData<List<GroupMediaItem>> getMutableMembers(GroupChatDetailsViewModel viewModel) {
        return viewModel.mutableMembers;
    }

    public final ChatId getGroupChatId() {
        return groupChatId;
    }

    /**
     * Sets groupChatId, which every later API call, the event filters and the updates sent from
     * onCleared all use.
     */
    public final void loadGroupChat(String groupChatId) {
        RcsApplication.getRcsComponent().inject(this);

        this.groupChatId = ChatIdFactory.groupChatId(groupChatId);

        GroupChatInfo groupChatInfo = chatApi.getGroupChatInfo(this.groupChatId);

        GroupChatMetadata metadata = groupChatInfo.getMetadata();
        // The metadata subject wins; the plain info subject is used when there is no metadata or
        // its subject is null. The icon comes only from the metadata.
        String subject = metadata != null ? metadata.getSubject() : null;
        if (subject == null) {
            subject = groupChatInfo.getSubject();
        }
        GroupChatMetadata iconMetadata = groupChatInfo.getMetadata();
        postGroupData(new GroupData(subject,
                iconMetadata != null ? iconMetadata.getIcon() : null));

        boolean isGroupClosed = chatApi.isClosed(this.groupChatId);
        boolean isDataMngAllowed = RcsSettings.getInstance().isGroupChatDataMngAllowed();
        // Allowed only while the group is open and the setting permits it: an open group with the
        // setting on gives true, and any closed group gives false.
        mutableDataMngAllowed.postValue(!isGroupClosed && isDataMngAllowed);

        mutableParticipantNumbers.postValue(chatApi.getParticipants(this.groupChatId));

        // Runs SharedMediaLoader on a new, started, non-daemon thread with the default name; a
        // priority of -1 leaves the thread priority unchanged.
        ThreadsKt.thread(true, false, null, null, -1, new SharedMediaLoader(this));

        // EventBus throws if the same subscriber registers twice, so a repeated load skips
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public final LiveData<GroupData> getGroupData() {
        return groupData;
    }

    public final void setSubject(String subject) {
        Timber.d(new StringBuilder()
                .append(groupChatId)
                .append(" new subject is \"")
                .append(subject)
                .append('\"')
                .toString());

        // postValue delivers later on the main thread. The latest posted data is read here, so a
        // post still pending is included.
        GroupData data = latestGroupData;
        // Keeps the latest icon and marks the subject to be sent when the view model is cleared.
        postGroupData(new GroupData(subject, data != null ? data.getIcon() : null));
        subjectChanged = true;
    }

    public final LiveData<List<GroupMediaItem>> getMembers() {
        return members;
    }

    public final void setImage(String image) {
        Timber.d(new StringBuilder()
                .append(groupChatId)
                .append(" new image is ")
                .append(image)
                .toString());

        // Mirrors setSubject: keeps the latest subject, replaces the icon and marks the image to
        // be sent.
        GroupData data = latestGroupData;
        postGroupData(new GroupData(data != null ? data.getSubject() : null, image));
        imageChanged = true;
    }

    public final LiveData<Boolean> getDataMngAllowed() {
        return dataMngAllowed;
    }

    public final LiveData<List<String>> getParticipantNumbers() {
        return participantNumbers;
    }

    /**
     * Reads the delivered value, not latestGroupData, so it can lag behind a post still pending,
     * and it is null before any delivery.
     */
    public final String getIcon() {
        GroupData groupData = this.groupData.getValue();
        return groupData != null ? groupData.getIcon() : null;
    }

    @Override
    protected final void onCleared() {
        // Unregistering first stops the event handlers from resetting the flags while the updates
        // are sent.
        EventBus.getDefault().unregister(this);

        // Only edited fields are sent, taken from the latest posted value. A null value sends a
        // null subject.
        GroupData latest = latestGroupData;
        // Example: setSubject("Team") followed by setImage("pic") leaves the latest value as
        // subject Team and icon pic, with both flags set, so both updates are sent. setImage alone
        // sends only the image.
        if (subjectChanged) {
            chatManager.updateGroupSubject(groupChatId, latest != null ? latest.getSubject() : null);
        }

        if (imageChanged) {
            chatManager.updateGroupImage(groupChatId, latest != null ? latest.getIcon() : null);
        }

        super.onCleared();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public final void onEventContactList(ContactIdGroups ev) {
        // Any contact list event refreshes this group's participant numbers; postValue is needed
        // because POSTING runs on the sender's thread.
        mutableParticipantNumbers.postValue(chatApi.getParticipants(groupChatId));
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public final void onEventGroupChatInfoUpdate(ChatInfoUpdatedEvent ev) {
        // Events for other chats are ignored. For this group, the server copy replaces local
        // edits: both flags are cleared so onCleared does not send them, and the subject and icon
        // are reloaded with the same fallback as loadGroupChat.
        if (Intrinsics.areEqual(ev.getChatId(), groupChatId)) {
            imageChanged = false;
            subjectChanged = false;

            GroupChatInfo groupChatInfo = chatApi.getGroupChatInfo(groupChatId);

            GroupChatMetadata metadata = groupChatInfo.getMetadata();
            String subject = metadata != null ? metadata.getSubject() : null;
            if (subject == null) {
                subject = groupChatInfo.getSubject();
            }
            GroupChatMetadata iconMetadata = groupChatInfo.getMetadata();
            postGroupData(new GroupData(subject,
                    iconMetadata != null ? iconMetadata.getIcon() : null));
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public final void onEventGroupChatLeave(ChatClosedEvent ev) {
        // Leaving or closing the group recomputes the allowance, which becomes false once chatApi
        // reports the group closed.
        if (Intrinsics.areEqual(ev.getChatId(), groupChatId)) {

            boolean isGroupClosed = chatApi.isClosed(groupChatId);
            RcsSettings settings = RcsSettings.getInstance();
            boolean isDataMngAllowed = settings.isGroupChatDataMngAllowed();
            mutableDataMngAllowed.postValue(!isGroupClosed && isDataMngAllowed);
        }
    }

    /**
     * Value holder compared by subject and icon, so two instances with the same fields are equal
     * even when they were posted separately.
     */
    public static final class GroupData {
        private final String subject;
        private final String icon;

        public GroupData(String subject, String icon) {
            this.subject = subject;
            this.icon = icon;
        }

        public final String getSubject() {
            return subject;
        }

        public final String getIcon() {
            return icon;
        }

        @Override
        public final boolean equals(Object other) {
            if (this != other) {
                if (other instanceof GroupData) {
                    GroupData data = (GroupData) other;
                    if (Intrinsics.areEqual(subject, data.subject) && Intrinsics.areEqual(icon, data.icon)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @Override
        public final int hashCode() {
            String subject = this.subject;
            // Null fields hash as 0; with both fields null the result is 0*31+0 = 0.
            int result = ((subject != null) ? subject.hashCode() : 0) * 31;
            String icon = this.icon;
            return result + ((icon != null) ? icon.hashCode() : 0);
        }

        @Override
        public final String toString() {
            return "GroupData(subject=" + subject + ", icon=" + icon + ")";
        }
    }

    /**
     * One shared media entry. Equality and hash use only content, mime type and timestamp, and
     * ignore location, thumbnail and subtext. Changing content or mime type through the setters
     * changes both results, so an item must not be changed while it is held in a hash-based
     * collection.
     */
    public static final class GroupMediaItem {
        private Location location;
        private byte[] thumbnail;
        private String content;
        private MimeType mimeType;
        private long timestamp;
        /**
         * Written by other classes through getMutableSubText and observed through subTextData;
         * getSubText is separate and comes from the lazy value.
         */
        private MutableLiveData<String> mutableSubText;
        private final LiveData<String> subTextData;
        private final Lazy subText;

        public GroupMediaItem(String content, MimeType mimeType, long timestamp) {
            this.content = content;
            this.mimeType = mimeType;
            this.timestamp = timestamp;
            mutableSubText = new MutableLiveData<>();
            // A newly created MutableLiveData holds null, so each constructed item starts a
            // LocationMetadataLoader thread.
            if (mutableSubText.getValue() == null) {
                ThreadsKt.thread(true, false, null, null, -1, new LocationMetadataLoader(this));
            }
            subTextData = mutableSubText;
            // Kotlin's lazy computes the FileExtensionProvider value on the first getSubText call
            // and returns that cached value afterwards.
            subText = LazyKt.lazy(new FileExtensionProvider(this));
        }

        public static final MutableLiveData<String> getMutableSubText(GroupMediaItem item) {
            return item.mutableSubText;
        }

        public final Location getLocation() {
            return location;
        }

        public final void setLocation(Location location) {
            this.location = location;
        }

        public final void setMimeType(MimeType mimeType) {
            this.mimeType = mimeType;
        }

        public final void setContent(String content) {
            this.content = content;
        }

        public final void setThumbnail(byte[] thumbnail) {
            this.thumbnail = thumbnail;
        }

        public final byte[] getThumbnail() {
            return thumbnail;
        }

        public final LiveData<String> getSubTextData() {
            return subTextData;
        }

        public final String getSubText() {
            return (String) subText.getValue();
        }

        public final String getContent() {
            return content;
        }

        @Override
        public final boolean equals(Object other) {
            if (this != other) {
                if (other instanceof GroupMediaItem) {
                    GroupMediaItem item = (GroupMediaItem) other;
                    if (Intrinsics.areEqual(content, item.content) && Intrinsics.areEqual(mimeType, item.mimeType)
                            && timestamp == item.timestamp) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public final MimeType getMimeType() {
            return mimeType;
        }

        public final long getTimestamp() {
            return timestamp;
        }

        @Override
        public final int hashCode() {
            String content = this.content;
            int result = ((content != null) ? content.hashCode() : 0) * 31;
            MimeType mimeType = this.mimeType;
            result = (result + ((mimeType != null) ? mimeType.hashCode() : 0)) * 31;
            long timestamp = this.timestamp;
            // The timestamp part is the Long hash, the high 32 bits XOR the low 32 bits. For
            // example, timestamp 5 with null content and mime type gives (0*31+0)*31+5 = 5.
            return result + (int) (timestamp ^ timestamp >>> 32);
        }

        @Override
        public final String toString() {
            return "GroupMediaItem(content=" + content + ", mimeType=" + mimeType + ", timestamp=" + timestamp + ")";
        }
    }
}
