/*
 * Shows the media gallery of a group chat. onCreate reads the ChatId from the intent, titles the
 * screen with the group's subject and hides the header photo. It then puts a
 * SharedMediaGalleryFragment for that chat into the content area.
 */
package com.meldalio.joyn.messaging.sharedmedia.ui.activities;

import android.os.Bundle;
import android.view.View;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.messaging.sharedmedia.ui.fragments.SharedMediaGalleryFragment;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;

/**
 * The files, pictures and videos exchanged in a group chat, given as the "chatId" extra.
 */
public class GroupSharedMediaGalleryActivity extends CustomABActivity {

    public static final Companion companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_shared_media_gallery;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatId chatId = getIntent().getParcelableExtra("chatId");
        // With no chat id there is nothing to show, so the screen closes before any view is
        // touched.
        if (chatId == null) {
            finish();
            return;
        }
        String subject = MessagingApi.getSubject(chatId);
        // A group without a subject gets the generic group chat text as its title.
        setTitle(subject != null ? subject : getString(R.string.group_chat));
        setSubTitle(R.string.menu_title_shared_media);
        // The layout is shared with the contact gallery; here the header photo view is hidden.
        findViewById(R.id.shared_media_header_photo).setVisibility(View.GONE);
        // Added only on first creation, because after recreation the fragment manager has already
        // restored the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.shared_media_content, SharedMediaGalleryFragment.newInstance(chatId))
                    .commit();
        }
    }
}
