/*
 * Shows an image message as a picture loaded from the local file named by the message content, and
 * opens that file when the picture is tapped. The message is read from the fragment arguments on
 * each resume, so taps before the first resume find no message and are only logged.
 */
package com.meldalio.joyn.messaging.quickreply.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;

import java.io.File;
import timber.log.Timber;

public class FragmentImageMessage extends Fragment {


    private Unbinder unbinder;

    @BindView(R.id.quick_reply_image_content)
    ImageView content;

    /**
     * Stays null until onResume has run.
     */
    private ChatMessage message;


    /**
     * Stores the message as a parcelable argument under "extra_message", the key onResume reads.
     */
    public static FragmentImageMessage newInstance(ChatMessage message) {

        FragmentImageMessage fragment = new FragmentImageMessage();
        Bundle args = new Bundle();
        args.putParcelable( "extra_message", message);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_quick_reply_image, container, false);
        unbinder = ButterKnife.bind(this, result);
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.quick_reply_image_content)
    public void onImageClick() {
        // Opens the message content as a file path with the false option.
        if (message != null) {
            IntentLauncher.openFilePath(getContext(), message.getContent(), false);
        } else {
            Timber.w("Image clicked without message");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so it always matches the arguments.
        message = getArguments().getParcelable("extra_message");

        // Loads the file through the shared Picasso instance, showing the placeholder until the
        // image is ready.
        RcsApplication.getRcsComponent().getPicasso()
                .load(Uri.fromFile(new File(message.getContent())))
                .placeholder(R.drawable.pc_thumbnail_placeholder)
                .into(content);
    }
}
