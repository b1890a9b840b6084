/*
 * Fragment that shows a chat message's text in a quick reply view. newInstance stores the message
 * in the arguments bundle, and onCreateView inflates the layout and binds the content view through
 * ButterKnife. onResume reads the message back and sets its content as the text, and onDestroyView
 * releases the bindings.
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
import com.meldalio.joyn.common.ui.widget.EmoticonTextView;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;

public class FragmentTextMessage extends Fragment {

    @BindView(R.id.quick_reply_text_content)
    EmoticonTextView content;

    private Unbinder unbinder;

    public static FragmentTextMessage newInstance(final ChatMessage message) {
        FragmentTextMessage fragmentTextMessage = new FragmentTextMessage();

        final Bundle bundle = new Bundle();
        // This key must match the one read back in onResume.
        bundle.putParcelable("extra_message", message);
        fragmentTextMessage.setArguments(bundle);

        return fragmentTextMessage;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_quick_reply_text, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is set only once onCreateView has run.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final ChatMessage chatMessage = getArguments().getParcelable("extra_message");
        // With no parcelled message, the view keeps whatever text it already shows.
        if (chatMessage != null) {
            content.setText(chatMessage.getContent());
        }
    }
}
