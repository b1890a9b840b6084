/*
 * Shows the details of one chat message: its bubble, or several bubbles when link previews are
 * split out, as header views above rows of delivery and read information. The message arrives
 * either as a history id, read back through messagingApi on every bind, or as a whole parcelable
 * ChatItem for MMS parts. bindItems builds the bubbles, marks the last one with state, timestamp
 * and channel, then fills infoAdapter in different ways for group, SMS or MMS part, and one-to-one
 * messages. EventBus events for the same history id clear the headers and run bindItems again.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brasavik.rcs.provider.messaging.DeliveryInfo;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.common.ui.widget.ViewListAdapter;
import com.meldalio.joyn.messaging.chat.WebLinkMetadataList;
import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.ChatItemFactory;
import com.meldalio.joyn.messaging.chat.ui.TextItem;
import com.meldalio.joyn.messaging.chat.ui.adapters.ChatMessageAdapter;
import com.meldalio.joyn.messaging.chat.ui.adapters.MessageInfoAdapter;
import com.meldalio.joyn.messaging.chat.ui.widget.ChatViewHolder;
import com.meldalio.joyn.messaging.chat.ui.widget.NotificationChatItemViewHolderFactory;
import com.meldalio.joyn.messaging.chat.rcs.ChatHistoryEvent;
import com.meldalio.joyn.messaging.chat.rcs.HistoryStatusEvent;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.ViewUtils;
import com.meldalio.rcslib.utils.web.WebLinkMetadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import timber.log.Timber;

public class MessageInfoActivity extends CustomABActivity {

    @Inject
    MessagingApi3 messagingApi;

    @BindView(R.id.lv_content)
    ListView contents;

    /**
     * Items shown as header bubbles. On the history-id path it is refilled from the stored message
     * on each bind; on the item-extra path it keeps the single item passed in.
     */
    List<ChatItem> chatItems;

    private HistoryId historyId;

    private MessageInfoAdapter infoAdapter;
    private ChatMessageAdapter itemBinder;
    private NotificationChatItemViewHolderFactory viewHolderFactory;
    private ViewListAdapter headerAdapter;

    /**
     * True for non-group messages. For group messages it is true only on the UP profile or newer.
     * The value is handed to infoAdapter in onCreate.
     */
    private boolean showDeliveryInfo;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_message_info;
    }

    /**
     * MMS parts travel as the whole parcelable item, while every other item passes only its
     * history id. onCreate, bindItems and the event handlers choose their path by checking which
     * extra is present.
     */
    public static Intent createIntent(Context context, ChatItem chatItem) {
        Intent i = new Intent(context, MessageInfoActivity.class);
        if (chatItem.isMmsPart()) {
            i.putExtra("extra_chat_item", chatItem);
        } else {
            i.putExtra("extra_history_id", chatItem.getHistoryId());
        }
        return i;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the request with code 15 comes back with result 2, the same result and data are
        // passed on to this activity's caller and the screen closes. Any other result goes to the
        // superclass.
        if(requestCode == 15 && resultCode == 2) {
            setResult(2, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RcsApplication.getRcsComponent().inject(this);

        setTitle(R.string.message_details_title);
        ButterKnife.bind(this);

        chatItems = new ArrayList<>();
        // One of the two extras is required: without extra_history_id, the chat item extra must be
        // present for message.getHistoryId() to work.
        if (getIntent().hasExtra("extra_history_id")) {
            historyId = getIntent().getParcelableExtra("extra_history_id");
        } else {
            ChatItem message = getIntent().getParcelableExtra("extra_chat_item");
            chatItems.add(message);
            historyId = message.getHistoryId();
        }

        // Example: a one-to-one message gives true on any profile, while a group message gives
        // true only when isUPProfileOrNewer() returns true.
        showDeliveryInfo = !historyId.getType().isGroupMessage() || RcsSettings.getInstance().isUPProfileOrNewer();

        viewHolderFactory = new NotificationChatItemViewHolderFactory(getLayoutInflater());
        itemBinder = new MessageInfoAdapter2(this, this, new MessageInfoAdapterListener(this));
        // One bubble only: it keeps its own width
        itemBinder.disableBubbleMeasure();

        infoAdapter = new MessageInfoAdapter(showDeliveryInfo);
        headerAdapter = new ViewListAdapter();

        // Both adapters already exist when they are handed over here; headerAdapter is given first
        // and infoAdapter second.
        com.b.a.a.a_2 adapter = new com.b.a.a.a_2();
        adapter.a(headerAdapter);
        adapter.a(infoAdapter);
        contents.setAdapter(adapter);

        // bindItems may call finish() when the message is missing. onCreate still goes on to
        // register for events, and onDestroy unregisters.
        bindItems();

        // The isRegistered guard keeps register from being called twice for this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFileTransfer(ChatHistoryEvent uiEvent) {
        if (historyId.equals(uiEvent.getHistoryId())) {
            if (getIntent().hasExtra("extra_history_id")) {
                chatItems.clear();
            }
            // Old bubble views are removed first; without this, each rebuild would add a second
            // set.
            headerAdapter.clearViews();
            bindItems();
        }
    }
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessageDeliveredStateReceived(HistoryStatusEvent statusEvent) {
        if (historyId.equals(statusEvent.getHistoryId())) {
            if (getIntent().hasExtra("extra_history_id")) {
                chatItems.clear();
            }
            headerAdapter.clearViews();
            bindItems();
        }
    }

    private void bindItems() {
        if (getIntent().hasExtra("extra_history_id")) {
            // Only the history-id path reads the store. The item-extra path goes straight to view
            // building with the item that onCreate added.
            final ChatMessage message = messagingApi.getChatMessageById(historyId);
            if (message == null) {
                Timber.w("Impossible to get chat message with id %s", historyId);
                // Nothing can be shown without the message, so the screen closes, and the return
                // skips view and delivery setup.
                finish();
                return;
            }

            // The metadata JSON decides how many bubbles are built. Empty JSON, or JSON that
            // yields no parsed list, gives one bubble from the message.
            if(!TextUtils.isEmpty(message.getMetadataJson())) {
                final WebLinkMetadataList linkMetadataList = WebLinkMetadataList.fromJson(message.getMetadataJson());
                if(linkMetadataList == null || linkMetadataList.getMetadataList() == null) {
                    chatItems.add(ChatItemFactory.createItemFromMessage(message, ""));
                } else {
                    // When the text is not itself a URL, the message bubble comes first, followed
                    // by one more bubble for each metadata entry that is not failed and has web
                    // link info. Example: text with two links, one of whose previews failed, gives
                    // two bubbles.
                    if(!StringUtils2.isWebUrl(message.getContent())) {
                        chatItems.add(ChatItemFactory.createItemFromMessage(message, ""));
                        for (WebLinkMetadata metadata : linkMetadataList.getMetadataList()) {
                            if (!metadata.isFailed() && TextItem.hasWebLinkInfo(metadata)) {
                                // Each extra bubble comes from a temporary message whose content
                                // is the preview URL. Contact, timestamps, type, status and mime
                                // type are copied from the real message.
                                ChatMessage fakeMessage = new ChatMessage.ChatMessageBuilder()
                                        .setHistoryId(HistoryId.createTemporary())
                                        .setContact(message.getContact())
                                        .setLocalTimestamp(message.getLocalTimestamp())
                                        .setServerTimestamp(message.getServerTimestamp())
                                        .setContent(metadata.getUrl())
                                        .setMessageType(message.getMessageType())
                                        .setStatus(message.getStatus())
                                        .setMimeType(message.getMimeType())
                                        .setMetadata(metadata)
                                        .build();

                                chatItems.add(ChatItemFactory.createItemFromMessage(fakeMessage, ""));
                            }
                        }
                    } else {
                        // A message that is only a URL keeps a single bubble. Metadata is attached
                        // only when exactly one entry exists; with zero or several entries the
                        // message's metadata is left as it was.
                        if (linkMetadataList.getMetadataList().size() == 1) {
                            message.setMetadata(linkMetadataList.getMetadataList().get(0));
                        }
                        chatItems.add(ChatItemFactory.createItemFromMessage(message, ""));
                    }
                }

            } else {
                chatItems.add(ChatItemFactory.createItemFromMessage(message, ""));
            }
        }

        for (ChatItem item : chatItems) {
            int viewType = viewHolderFactory.getViewType(item);
            // Each bubble gets a new view holder created with no parent, and the chosen view type
            // is also stored on the holder through setOverrideViewType.
            ChatViewHolder viewHolder = viewHolderFactory.createViewHolder(viewType, null);
            viewHolder.setOverrideViewType(viewType);

            int position = chatItems.indexOf(item);

            // The binder gets the item's index in chatItems as its position.
            itemBinder.bindViewHolder(viewHolder, position);

            //For the first item add additional padding between screen edge and chat content.
            float paddingBottomInDp = position == 0 ? 24.0F : 12.0F;
            viewHolder.itemView.setPadding(viewHolder.itemView.getPaddingLeft(),
                    viewHolder.itemView.getPaddingTop() + ViewUtils.dpToPx(getApplicationContext(), paddingBottomInDp), viewHolder.itemView.getPaddingRight(),
                    viewHolder.itemView.getPaddingBottom());
            // state info is only shown for the last item
            if (position == chatItems.size() - 1) {
                // timestampContainer can be null for a holder, hence the check.
                if(viewHolder.timestampContainer != null) {
                    viewHolder.timestampContainer.setVisibility(View.VISIBLE);
                    if (!item.hasText()) {
                        // Without text, the container gets a BELOW rule against the
                        // chat_item_text_timestamp_hack view.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.timestampContainer.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.BELOW, R.id.chat_item_text_timestamp_hack);
                    }
                }

                // stateText stays null only for STATE_PAUSED, and that hides the state view below.
                String stateText = null;
                switch (item.getState()) {
                    case ChatItem.STATE_QUEUED:
                        // A queued item reads as queued only for SMS or when IM is always on;
                        // otherwise it is shown as sent.
                        if(item.isSms() || RcsSettings.getInstance().isImAlwaysOn()) {
                            stateText = getString(R.string.chat_item_state_queued);
                        } else {
                            stateText = getString(R.string.chat_item_state_sent);
                        }
                        break;
                    case ChatItem.STATE_ALL_DISPLAYED:
                        stateText = getString(R.string.chat_item_state_all_displayed);
                        break;
                    case ChatItem.STATE_DISPLAYED:
                        stateText = getString(R.string.chat_item_state_displayed);
                        break;
                    case ChatItem.STATE_DELIVERED:
                    case ChatItem.STATE_SENT_AS_SMS:
                    case ChatItem.STATE_SENT_AS_MMS:
                        stateText = getString(R.string.chat_item_state_delivered);
                        break;
                    case ChatItem.STATE_ALL_DELIVERED:
                        stateText = getString(R.string.chat_item_state_all_delivered);
                        break;
                    case ChatItem.STATE_FAILED:
                    case ChatItem.STATE_FAILED_PROCESSING:
                        stateText = getString(R.string.chat_item_state_failed);
                        break;
                    case ChatItem.STATE_SENDING:
                        stateText = getString(R.string.chat_item_state_sending);
                        break;
                    case ChatItem.STATE_PAUSED:
                        // don't show anything
                        break;
                    case ChatItem.STATE_PENDING:
                        stateText = getString(R.string.chat_item_state_pending);
                        break;
                    default:
                        //if status is unknown assume sent
                        stateText = getString(R.string.chat_item_state_sent);
                }
                if (!StringUtils2.isBlank(stateText)) {
                    viewHolder.stateView.setText(stateText);
                    viewHolder.stateView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.stateView.setVisibility(View.GONE);
                }

                // A file transfer that is pending or queued shows neither the channel nor the
                // timestamp.
                if (item.isFileTransfer()
                        && (item.getState() == ChatItem.STATE_PENDING || item.getState() == ChatItem.STATE_QUEUED)) {
                    ViewUtils.setVisibilityIfChanged(viewHolder.deliveryChannelView, View.GONE);
                    ViewUtils.setVisibilityIfChanged(viewHolder.timestampView, View.GONE);
                } else {

                    viewHolder.timestampView.setText(item.getTimestampText());
                    ViewUtils.setVisibilityIfChanged(viewHolder.timestampView, View.VISIBLE);

                    int deliveryStringId;
                    // Order matters: the fallback flags are checked before the plain SMS and MMS
                    // types, so an SMS-fallback item is labelled as fallback, not as SMS. Anything
                    // that is neither SMS nor MMS gets the chat channel label.
                    if (item.isSmsFallback()
                            || item.isSms() && item instanceof TextItem && ((TextItem) item).getSmsFallback()) {
                        deliveryStringId = R.string.delivery_channel_sms_fallback;
                    } else if (item.isMmsFallback()) {
                        deliveryStringId = R.string.delivery_channel_mms_fallback;
                    } else if (item.isSms()) {
                        deliveryStringId = R.string.delivery_channel_sms;
                    } else if (item.isMms()
                            || item.isMmsPart()) {
                        deliveryStringId = R.string.delivery_channel_mms;
                    } else {
                        deliveryStringId = R.string.delivery_channel_joyn_chat;
                    }

                    viewHolder.deliveryChannelView.setText(deliveryStringId);
                    ViewUtils.setVisibilityIfChanged(viewHolder.deliveryChannelView, View.VISIBLE);
                }
            }

            // Every bubble is appended as a header view, not only the last one.
            headerAdapter.addView(viewHolder.itemView);
        }

        DeliveryInfo deliveredInfo = null;
        DeliveryInfo displayedInfo = null;

        // The delivery rows depend on the message kind. The group branch ends with
        // setGroupDeliveryInfo and returns early; the other branches fall through to
        // setSingleDeliveryInfo.
        if (historyId.getType().isGroupMessage()) {
            messagingApi.getSentDeliveries(historyId);
            List<DeliveryInfo> sentList = new ArrayList<>(messagingApi.getSentDeliveries(historyId));

            List<DeliveryInfo> deliveredList = new ArrayList<>(messagingApi.getDeliveredInfos(historyId));
            List<DeliveryInfo> displayedList = new ArrayList<>(messagingApi.getDisplayedInfos(historyId));
            boolean sentToAll = false;

            // sentToAll is true only when the displayed count equals the sent count. Example: sent
            // to 3 and displayed by 3 gives true; displayed by 2 gives false.
            if(displayedList.size() == sentList.size()) {
                sentToAll = true;
            }

            DeliveryInfoTimestampComparator comp = new DeliveryInfoTimestampComparator(this);

            // Delivered entries equal to a displayed entry are dropped, so an entry is not listed
            // under both.
            deliveredList.removeAll(displayedList);

            Collections.sort(deliveredList, comp);
            Collections.sort(displayedList, comp);

            infoAdapter.setGroupDeliveryInfo(sentToAll, deliveredList, displayedList);
            return;
        } else if (historyId.getType().isSms() || historyId.getType().isMmsPart()) {
            // This branch does not query messagingApi. A delivered row is built from the first
            // item's contact and server timestamp only when that item's state is STATE_DELIVERED;
            // displayed info stays null.
            if (chatItems.get(0).getState() == ChatItem.STATE_DELIVERED) {
                deliveredInfo = new DeliveryInfo(chatItems.get(0).getContact(), chatItems.get(0).getServerTimestamp());
            }
        } else {
            // one to one message
            List<DeliveryInfo> deliveredList = new ArrayList<>(messagingApi.getDeliveredInfos(historyId));
            List<DeliveryInfo> displayedList = new ArrayList<>(messagingApi.getDisplayedInfos(historyId));
            // One-to-one lists are used only when they hold exactly one entry. An empty list, or
            // one with several entries, leaves that row null.
            if (deliveredList.size() == 1) {
                deliveredInfo = deliveredList.get(0);
            }
            if (displayedList.size() == 1) {
                displayedInfo = displayedList.get(0);
            }
        }
        infoAdapter.setSingleDeliveryInfo(deliveredInfo, displayedInfo);
    }
}
