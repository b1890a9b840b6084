/*
 * Shows a sticker message in a sticker view, setting its content and loading its animation each
 * time the fragment resumes. The message comes from the arguments set by newInstance; a missing
 * message leaves the view empty.
 */
package com.meldalio.joyn.messaging.quickreply.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ui.widget.StickerView;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;

public class FragmentStickerMessage extends Fragment {

    private Unbinder unbinder;

    @BindView(R.id.quick_reply_sticker_content)
    StickerView content;

    /**
     * Stores the message as a parcelable argument under "extra_message" for onResume to read.
     */
    public static FragmentStickerMessage newInstance(ChatMessage message) {

        FragmentStickerMessage fragment = new FragmentStickerMessage();
        Bundle args = new Bundle();
        args.putParcelable( "extra_message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_quick_reply_sticker, container, false);
        unbinder = ButterKnife.bind(this, result);
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        ChatMessage message = getArguments().getParcelable("extra_message");
        // Does nothing when no message was supplied.
        if (message != null) {
            content.setContent(message.getContent());
            // Called after setContent so there is content to load.
            content.loadGif(true);
        }
    }
}
