/*
 * Fragment that previews a video message and plays it inline on a TextureView. The message content
 * is used as a file path: Picasso shows a preview image from it, and a VideoPlayer2 created for
 * each view renders into the texture. A play tap either resumes a prepared player, or loads the
 * file and sets playing, which onPrepared consumes to start playback. Player callbacks show or
 * hide the play button. Picasso must be injected in onCreate before onCreateView uses it, and
 * onDestroyView releases the player before unbinding the views.
 */
package com.meldalio.joyn.messaging.quickreply.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.messaging.quickreply.VideoPlayer2;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.utils.ViewUtils;

import java.io.File;

public class FragmentVideoMessage extends Fragment implements VideoPlayer2.Listener {

    @BindView(R.id.quick_reply_video_content)
    TextureView videoTexture;

    @BindView(R.id.quick_reply_video_preview)
    ImageView preview;

    @BindView(R.id.quick_reply_video_play)
    ImageView btnPlay;

    Picasso picasso;

    private Unbinder unbinder;

    private File videoFile;

    private VideoPlayer2 player;

    // start playback as soon as the player reports it is prepared
    private boolean playing;

    public static FragmentVideoMessage newInstance(final ChatMessage message) {
        FragmentVideoMessage fragmentVideoMessage = new FragmentVideoMessage();

        final Bundle bundle = new Bundle();
        bundle.putParcelable("extra_message", message);
        fragmentVideoMessage.setArguments(bundle);

        return fragmentVideoMessage;
    }

    @Override
    public final void onPlaybackStarted() {
        ViewUtils.setVisibilityIfChanged(btnPlay, View.GONE);
    }

    @Override
    public final void onPrepared() {
        if (playing) {
            player.play();
            // Cleared so that later prepared callbacks do not start playback on their own.
            playing = false;
        }
    }

    @Override
    public final void onPlaybackPaused() {
        ViewUtils.setVisibilityIfChanged(btnPlay, View.VISIBLE);
    }

    @Override
    public final void onPlaybackStopped() {
        ViewUtils.setVisibilityIfChanged(btnPlay, View.VISIBLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RcsApplication.getRcsComponent().inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_quick_reply_video, container, false);
        unbinder = ButterKnife.bind(this, view);

        final ChatMessage chatMessage = getArguments().getParcelable("extra_message");
        // The message content is taken as a file path on the device.
        videoFile = new File(chatMessage.getContent());

        player = new VideoPlayer2(this);
        // Rescales the texture whenever the video size changes.
        player.setVideoSizeListener(new VideoSizeChangeListener(this));
        picasso.load(videoFile).onlyScaleDown().into(preview);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        player.release();
        unbinder.unbind();
    }

    @OnClick(R.id.quick_reply_video_full_screen)
    public void onFullScreenClick() {
        if (videoFile != null) {
            IntentLauncher.openFilePath(getContext(), videoFile.getPath(), false);
        }
        // Playback stops whether or not a file was opened.
        player.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // player is null until onCreateView assigns it.
        if (player != null) {
            player.pause();
        }
    }

    @OnClick(R.id.quick_reply_video_content)
    public void pause() {
        // Tapping the video only pauses it; resuming goes through the play button.
        if (player.isPlaying()) {
            player.pause();
        }
    }

    @OnClick(R.id.quick_reply_video_play)
    public void play() {
        if (player.isPrepared()) {
            player.play();
        } else {
            // The player is not prepared yet, so the file is loaded with the texture and playing
            // is set, which lets onPrepared start playback once.
            player.loadWithView(videoFile, videoTexture);
            playing = true;
        }
    }
}
