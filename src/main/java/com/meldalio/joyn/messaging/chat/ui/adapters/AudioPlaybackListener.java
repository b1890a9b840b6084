/*
 * Receives playback callbacks for one audio chat item and updates views supplied by the chat
 * adapter. The icon switches between play and pause. The time text shows the elapsed position
 * while playing and the item's decoded text once released. The progress bar takes its maximum from
 * the duration reported with each tick.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.widget.ImageSwitcher;
import android.widget.TextSwitcher;

import com.meldalio.joyn.R;
import com.meldalio.joyn.camera.ui.PlaybackHelper;
import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.widget.TintingProgressBar;
import com.meldalio.rcslib.utils.ViewUtils;
import com.meldalio.rcslib.utils.media.MediaUtils;

/**
 * Keeps one audio item's play icon, time text and progress bar in step with playback. The item's
 * media-active flag is true only while it plays.
 */
final class AudioPlaybackListener implements PlaybackHelper.PlaybackListener {
    final ChatAdapter adapter;
    final ImageSwitcher playIcon;
    final TextSwitcher timeView;
    final ChatItem item;
    final TintingProgressBar progressBar;

    AudioPlaybackListener(ChatAdapter chatAdapter, ImageSwitcher imageSwitcher, TextSwitcher textSwitcher, ChatItem chatItem, TintingProgressBar tintingProgressBar) {
        this.adapter = chatAdapter;
        this.playIcon = imageSwitcher;
        this.timeView = textSwitcher;
        this.item = chatItem;
        this.progressBar = tintingProgressBar;
    }

    @Override
    public final void onReleased() {
        // Release resets everything, putting back the item's decoded text in place of the elapsed
        // time that progress ticks wrote.
        ViewUtils.setSwitcherImage(this.playIcon, R.drawable.ic_play_audio, true);
        ViewUtils.setSwitcherText(this.timeView, this.item.getDecodedText(), true);
        this.progressBar.reset();
        this.item.setMediaActive(false);
    }

    @Override
    public final void onProgress(int currentPosition, int duration) {
        // Position and duration arrive together on each tick, so the bar is rescaled every time
        // rather than once at start.
        this.progressBar.setProgress((float) currentPosition);
        this.progressBar.setMax(duration);
        ViewUtils.setSwitcherText(this.timeView, MediaUtils.formatDuration(currentPosition), true);
    }

    @Override
    public final void onPaused() {
        // Pausing leaves the progress bar and time text at their last values; only the icon and
        // the active flag change.
        ViewUtils.setSwitcherImage(this.playIcon, R.drawable.ic_play_audio, true);
        this.item.setMediaActive(false);
    }

    @Override
    public final void onResumed() {
        ViewUtils.setSwitcherImage(this.playIcon, R.drawable.ic_pause_audio, true);
        this.item.setMediaActive(true);
    }
}
