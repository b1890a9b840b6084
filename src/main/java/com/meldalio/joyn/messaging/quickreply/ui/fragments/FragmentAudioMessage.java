/*
 * Plays an audio message on the quick-reply screen. The message arrives as a fragment argument,
 * and its content is used as a file path for both the duration and the file to play. The play
 * button cycles through load, play and pause on the player, and the player's callbacks update the
 * button icon, the progress bar and the timer. A runnable on the fragment's handler is started 200
 * ms after playback starts and removed when playback stops. Pausing the fragment stops playback.
 */
package com.meldalio.joyn.messaging.quickreply.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.TextSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ui.widget.TintingProgressBar;
import com.meldalio.joyn.messaging.quickreply.VideoPlayer2;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.utils.ViewUtils;
import com.meldalio.rcslib.utils.media.MediaUtils;

import java.io.File;

public class FragmentAudioMessage extends Fragment implements VideoPlayer2.Listener{

    private Unbinder unbinder;

    @BindView(R.id.quick_reply_audio_play)
    ImageSwitcher playSwitcher;

    @BindView( R.id.quick_reply_audio_timer )
    TextSwitcher timerSwitcher;

    @BindView( R.id.quick_reply_audio_progress )
    TintingProgressBar progressBar;

    /**
     * Created in onCreateView, so the play handler must not run before the view exists.
     */
    VideoPlayer2 player;

    /**
     * Formatted once from the file duration and used to reset the timer after playback stops.
     */
    private String durationText;
    private File audioFile;
    private long durationMillis;


    Handler handler = new Handler();
    /**
     * Posted on the handler once playback starts and removed on stop.
     */
    private Runnable progressUpdater = new AudioProgressUpdater(this);


    /**
     * The message travels as a parcelable argument under "extra_message", which onCreateView reads
     * back, so it survives the fragment being recreated.
     */
    public static FragmentAudioMessage newInstance(ChatMessage message) {

        FragmentAudioMessage fragment = new FragmentAudioMessage();
        Bundle args = new Bundle();
        args.putParcelable( "extra_message", message);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loading is asynchronous, so the first tap only loads the file and playback begins here once
     * it is ready.
     */
    @Override
    public final void onPrepared() {
        player.play();
    }

    @Override
    public final void onPlaybackStarted() {

        // The bar's range comes from the player's reported duration, not the duration computed
        // from the file in onCreateView.
        progressBar.setMax(player.getDuration());
        progressBar.setProgress(0.0F);
        handler.postDelayed(progressUpdater, 200L);
        ViewUtils.setSwitcherImage(playSwitcher, R.drawable.ic_pause_audio, true);
    }

    @Override
    public final void onPlaybackPaused() {
        ViewUtils.setSwitcherImage(playSwitcher, R.drawable.ic_play_audio, true);
    }

    @Override
    public final void onPlaybackStopped() {
        // Removes the pending progress task so it stops touching views after playback ends.
        handler.removeCallbacks(progressUpdater);
        ViewUtils.setSwitcherImage(playSwitcher, R.drawable.ic_play_audio, true);
        ViewUtils.setSwitcherText(timerSwitcher, durationText, true);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_quick_reply_audio, container, false);
        unbinder = ButterKnife.bind(this, result);

        // Assumes the fragment was built through newInstance; without that argument this line
        // fails.
        ChatMessage msg = getArguments().getParcelable( "extra_message" );

        durationMillis = MediaUtils.getDuration( msg.getContent() );
        durationText = MediaUtils.formatDuration( durationMillis );
        audioFile = new File(msg.getContent());

        ViewUtils.setSwitcherImage(playSwitcher, R.drawable.ic_play_audio, false );
        ViewUtils.setSwitcherText(timerSwitcher, durationText, false );

        // A new player is made each time the view is created, replacing any earlier one.
        player = new VideoPlayer2(this);

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops audio when the fragment leaves the foreground, for example when the pager swipes
        // away or the screen closes.
        if (player != null) {
            player.stop();
        }
    }

    @OnClick(R.id.quick_reply_audio_play)
    public void play() {
        // Playing pauses, a prepared player resumes, and otherwise the file is loaded and
        // onPrepared starts it.
        if (player.isPlaying()) {
            player.pause();
        } else {
            if (player.isPrepared()) {
                player.play();
            } else {
                player.load(audioFile);
            }
        }
    }
}
