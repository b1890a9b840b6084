/*
 * Bridges the voice-note playback UI and the player service in both directions. playVoiceNote
 * turns a tap into a pause, resume or new-play intent and starts the service with it. The service
 * reports state and progress back as EventBus events, which are republished through LiveData as
 * VoiceNoteStatus values tagged with the current history id. isPlaying and currentHistoryId are
 * shared by both paths: events update them, and playVoiceNote reads them to choose the toggle. The
 * instance registers on the default EventBus when constructed and unregisters in onCleared.
 */
package com.meldalio.joyn.calls.postcall.ui.models;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;
import android.os.Build;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.postcall.AudioServiceEvent;
import com.meldalio.joyn.calls.postcall.AudioServiceProgressEvent;
import com.meldalio.joyn.calls.postcall.PlaybackState;
import com.meldalio.joyn.calls.postcall.VoiceNotePlayerService;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Objects;

/**
 * ViewModel that acts as communication layer between the voice note playback UI
 * and the VoiceNotePlayer service.
 */
public final class VoiceNoteViewModel extends AndroidViewModel {

    /**
     * Only service events set this, not sending an intent, so a second tap before the service
     * reports Playing sends PLAY again rather than PAUSE.
     */
    private boolean isPlaying;
    private final MutableLiveData<VoiceNoteStatus> statusData = new MutableLiveData<>();
    private final LiveData<VoiceNoteStatus> statusLiveData;
    /**
     * Starts as the unknown id so the first tap on any note takes the new-audio branch; it is
     * reset on Finished so tapping the same note again starts it from scratch instead of resuming
     * it.
     */
    private HistoryId currentHistoryId = HistoryId.createUnknown();

    public VoiceNoteViewModel(final Application application) {
        super(application);
        // Exposes the same object under the read-only type, so observers cannot push values
        // themselves.
        statusLiveData = statusData;
        // EventBus throws if an already registered subscriber registers again, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public final LiveData<VoiceNoteStatus> getStatusLiveData() {
        return statusLiveData;
    }

    public final void playVoiceNote(final String contact, final HistoryId historyId,
            final String filePath) {
        Intent playIntent;
        // For example, with note A playing, tapping A sends PAUSE, tapping A again sends PLAY, and
        // tapping B takes the else branch.
        if (Objects.equals(historyId, currentHistoryId)) {

            if (isPlaying) {
                // The same audio is playing. Pause it
                playIntent = new Intent(getApplication(), VoiceNotePlayerService.class);
                playIntent.setAction("com.meldalio.joyn.AudioPlayer.PAUSE");
            } else {
                // The same audio is paused. Resume it
                playIntent = new Intent(getApplication(), VoiceNotePlayerService.class);
                playIntent.setAction("com.meldalio.joyn.AudioPlayer.PLAY");
            }
        } else {
            // A different audio should be played
            currentHistoryId = historyId;
            playIntent = VoiceNotePlayerService.Companion.createIntent(getApplication(), contact, filePath, 0L, 0);
        }
        // From Android O the platform limits background service starts, so the foreground variant
        // is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((RcsApplication) getApplication()).startForegroundService(playIntent);
        } else {
            ((RcsApplication) getApplication()).startService(playIntent);
        }
    }

    @Subscribe
    public final void onAudioServiceEvent(final AudioServiceEvent audioServiceEvent) {
        PlaybackState state = audioServiceEvent.getStatus();
        // Any other PlaybackState is ignored and publishes nothing.
        switch (state) {
            case Playing:
                this.isPlaying = true;
                // LiveData.setValue must run on the main thread; with the default thread mode this
                // handler runs on whichever thread posted the event.
                this.statusData.setValue(new VoiceNoteStatus(currentHistoryId, new PlaybackStatus.Playing()));
                break;
            case Paused:
                this.isPlaying = false;
                this.statusData.setValue(new VoiceNoteStatus(currentHistoryId, new PlaybackStatus.Paused()));
                break;
            case Finished:
                this.isPlaying = false;
                // Reset before publishing, so the Finished status carries the unknown id rather
                // than the id of the note that ended.
                this.currentHistoryId = HistoryId.createUnknown();
                this.statusData.setValue(new VoiceNoteStatus(currentHistoryId, new PlaybackStatus.Finished()));
                break;
            default:
                break;
        }
    }

    @Subscribe
    public final void onAudioServiceProgress(final AudioServiceProgressEvent audioServiceProgressEvent) {
        // Progress does not change isPlaying; the event's int is passed through unchanged.
        this.statusData.setValue(new VoiceNoteStatus(currentHistoryId, new PlaybackStatus.Progress(audioServiceProgressEvent.getProgress())));
    }

    @Override
    protected final void onCleared() {
        // Without this the default EventBus keeps a reference to the cleared model and keeps
        // delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Immutable pairing of a history id with a playback status; equals and hashCode treat either
     * field being null as a plain value.
     */
    public static final class VoiceNoteStatus {

        private final HistoryId itemId;
        private final PlaybackStatus status;

        public VoiceNoteStatus(final HistoryId itemId, final PlaybackStatus status) {
            this.itemId = itemId;
            this.status = status;
        }

        public final HistoryId getItemId() {
            return this.itemId;
        }

        public final PlaybackStatus getStatus() {
            return this.status;
        }

        @Override
        public final boolean equals(final Object o) {
            if (this != o) {
                if (o instanceof VoiceNoteStatus) {
                    VoiceNoteStatus other = (VoiceNoteStatus) o;
                    if (Objects.equals(this.itemId, other.itemId) && Objects.equals(this.status, other.status)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @Override
        public final int hashCode() {
            HistoryId id = this.itemId;
            int result = id != null ? id.hashCode() : 0;
            PlaybackStatus playbackStatus = this.status;
            // Combines the two field hashes with the usual multiplier of 31, using 0 for a null
            // field.
            return (result * 31) + (playbackStatus != null ? playbackStatus.hashCode() : 0);
        }

        @Override
        public final String toString() {
            return "VoiceNoteStatus(itemId=" + this.itemId + ", status=" + this.status +
                    ")";
        }
    }

    /**
     * Variants of playback state pushed to observers; only Progress carries data.
     */
    public static abstract class PlaybackStatus {

        private PlaybackStatus() {
        }

        public PlaybackStatus(byte marker) {
            this();
        }

        public static final class Playing extends PlaybackStatus {

            public Playing() {
                super((byte) 0);
            }
        }

        public static final class Paused extends PlaybackStatus {

            public Paused() {
                super((byte) 0);
            }
        }

        public static final class Progress extends PlaybackStatus {

            private final int progress;

            public Progress(final int progress) {
                super((byte) 0);
                this.progress = progress;
            }

            public final int getProgress() {
                return this.progress;
            }
        }

        public static final class Finished extends PlaybackStatus {

            public Finished() {
                super((byte) 0);
            }
        }
    }
}
