package com.meldalio.joyn.messaging.quickreply.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.ResourceIds;
import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;
import com.meldalio.joyn.messaging.chat.ChatManager;
import com.meldalio.joyn.messaging.chat.UnreadMessagesLoader;
import com.meldalio.joyn.messaging.quickreply.ui.adapter.MessageFragmentAdapter;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.ChatClient;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * Shows the unread messages over whatever is on screen, one per page, and lets the user answer the
 * one shown without opening the chat. A reply goes by chat where the sender has it, else by SMS.
 */
public final class QuickReplyActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<ChatMessage>> {

    private static final String EXTRA_HISTORY_ID = "extra_history_id";

    // Injected by QuickReplyActivityInjector
    public CapabilityManager capabilityCheckManager;
    public ContactsApi2 contactsManager;
    public AlternativeMessagingManager alternativeMessagingManager;
    public ChatManager chatManager;
    public MessagingApi chatApi;
    public MessagingApi3 chatHistoryApi;

    private MessageFragmentAdapter adapter;
    private HashMap<Integer, View> viewCache;
    private EditText replyInput;

    /**
     * The chat a reply belongs to; the chat manager is handed it when the reply went out.
     */
    public static final class ChatIdMessage implements ChatClient {
        private final ChatId chatId;

        ChatIdMessage(ChatId chatId) {
            this.chatId = chatId;
        }

        @Override
        public ChatId getChatId() {
            return chatId;
        }

        /** A reply from here is not tied to a running session. */
        @Override
        public boolean isConnected() {
            return false;
        }
    }

    /**
     * The key of the history id of the message that started the screen.
     */
    public static String getExtraHistoryId() {
        return EXTRA_HISTORY_ID;
    }

    public static MessageFragmentAdapter getAdapter(QuickReplyActivity activity) {
        return activity.adapter;
    }

    /**
     * Looks up a view of the screen once and keeps it.
     */
    public final View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RcsApplication.getRcsComponent().inject(this);
        setContentView(R.layout.activity_quick_reply);

        adapter = new MessageFragmentAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findCachedView(ResourceIds.ViewIds.pager);
        pager.setAdapter(adapter);
        replyInput = (EditText) findCachedView(R.id.quick_reply_input);

        findCachedView(R.id.quick_reply_close).setOnClickListener(new CloseClickListener(this));
        findCachedView(R.id.quick_reply_next).setOnClickListener(new NextPageClickListener(this));
        findCachedView(R.id.quick_reply_previous).setOnClickListener(new PreviousPageClickListener(this));
        findCachedView(R.id.quick_reply_open_chat).setOnClickListener(new SendClickListener(this));
        findCachedView(R.id.quick_reply_send).setOnClickListener(new ReplyClickListener(this));

        getSupportLoaderManager().initLoader(R.id.quick_reply_loader, null, this);
        new Handler().postDelayed(new TooltipRunnable(this), 500);
    }

    @NonNull
    @Override
    public Loader<List<ChatMessage>> onCreateLoader(int id, Bundle args) {
        return new UnreadMessagesLoader(this);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<ChatMessage>> loader, List<ChatMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            Timber.d("No unread messages left for a quick reply");
            finish();
            return;
        }
        adapter.setMessages(messages);
        // The message of the notification is the page shown first.
        HistoryId first = getIntent().getParcelableExtra(EXTRA_HISTORY_ID);
        ViewPager pager = (ViewPager) findCachedView(ResourceIds.ViewIds.pager);
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getHistoryId().equals(first)) {
                pager.setCurrentItem(i, false);
                break;
            }
        }
        updatePaging();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<ChatMessage>> loader) {
        adapter.setMessages(java.util.Collections.<ChatMessage>emptyList());
    }

    private void updatePaging() {
        boolean several = adapter.getCount() > 1;
        findCachedView(R.id.quick_reply_next).setVisibility(several ? View.VISIBLE : View.GONE);
        findCachedView(R.id.quick_reply_previous).setVisibility(several ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends the typed reply to the chat of the message shown, which then counts as read.
     */
    final void sendReply() {
        String text = replyInput.getText().toString().trim();
        ViewPager pager = (ViewPager) findCachedView(ResourceIds.ViewIds.pager);
        int position = pager.getCurrentItem();
        ChatMessage message = adapter.getMessage(position);
        if (TextUtils.isEmpty(text) || message == null || message.getChatId() == null) {
            return;
        }
        ChatId chatId = message.getChatId();
        ChatIdMessage client = new ChatIdMessage(chatId);
        if (chatId.isGroupChat() || canChat(chatId.peer)) {
            String messageId = chatHistoryApi.addMessage(chatId, text, new PhoneNumber[0]);
            if (messageId != null) {
                chatManager.sendMessage(client, messageId);
            }
            chatManager.markAsRead(client, System.currentTimeMillis());
        } else {
            alternativeMessagingManager.sendText(chatId.peer, text, new MessageSendErrorListener(this, client));
        }
        replyInput.setText("");
        adapter.removeMessage(position);
        if (adapter.getCount() == 0) {
            finish();
        } else {
            updatePaging();
        }
    }

    private boolean canChat(String number) {
        Capabilities capabilities = capabilityCheckManager.getCapabilitiesFor(number);
        return capabilities != null && capabilities.isImSessionSupported();
    }
}
