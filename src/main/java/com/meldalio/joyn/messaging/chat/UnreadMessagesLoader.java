/*
 * Fetches the unread received messages through the injected messaging API on a background thread,
 * and starts a fresh load each time the loader starts.
 */
package com.meldalio.joyn.messaging.chat;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;

import java.util.List;

/**
 * Loads the received messages not read yet, newest first, off the main thread.
 */
public final class UnreadMessagesLoader extends AsyncTaskLoader<List<ChatMessage>> {

    /**
     * Set by the injection in the constructor; loadInBackground depends on it.
     */
    MessagingApi3 messageRepository;

    public UnreadMessagesLoader(Context context) {
        super(context);
        RcsApplication.getRcsComponent().inject(this);
    }

    @Override
    protected void onStartLoading() {
        // No result is cached, so every start runs a new query.
        forceLoad();
    }

    @Override
    public List<ChatMessage> loadInBackground() {
        return messageRepository.getNewMessages();
    }
}
