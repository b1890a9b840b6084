/*
 * Foreground service that plays one local audio file at a time through a single MediaPlayer,
 * driven by intents whose START, PAUSE, PLAY and CLOSE actions arrive in onStartCommand. START
 * resets the player and prepares it asynchronously; onPrepared then begins playback, which
 * schedules the progress runnable and posts a Playing event on the EventBus. Each state change
 * rebuilds a media-style notification whose first action toggles between play and pause according
 * to isPlaying, and whose second action sends CLOSE back to the service. Completion or CLOSE stops
 * progress updates, releases the player, posts Finished and stops the service.
 */
package com.meldalio.joyn.calls.postcall;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.app.NotificationCompat.MediaStyle;

import kotlin.jvm.internal.Intrinsics;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.notifications.ChatNotificationManager;
import com.meldalio.joyn.start.ui.activities.HomeActivity;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import timber.log.Timber;

/**
 * Service, used to playback voice notes.
 */
public final class VoiceNotePlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Media player.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Handler, used to update the progress.
     */
    private final Handler handler = new Handler();

    /**
     * Runnable, used to send progress updates.
     */
    private final ProgressUpdater progressRunnable = new ProgressUpdater(this);

    /**
     * Both are filled in onCreate by injection and must be set before any start command, since
     * notification dismissal and updateNotification use them.
     */
    public ChatNotificationManager notifications;
    public ContactsApi2 contactsManager;

    /**
     * Reassigned from the intent on every non-null start command, so intents built by
     * updateNotification, which carry no path extra, set it to null; it feeds setDataSource on
     * START and the log messages.
     */
    private String audioPath;
    /**
     * Set only on START and shown as the notification's content text.
     */
    private PhoneNumber contactNumber;

    /**
     * Returns the media player of the given service.
     */
    public static final MediaPlayer getMediaPlayer(VoiceNotePlayerService service) {
        // ProgressUpdater reads the position from this player on every tick.
        return service.mediaPlayer;
    }

    /**
     * Returns the progress handler of the given service.
     */
    public static final Handler getHandler(VoiceNotePlayerService service) {
        return service.handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Injection has to happen here, before onStartCommand, because the notification and
        // contacts fields are null until then.
        RcsApplication.getRcsComponent().inject(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After release this MediaPlayer cannot be used again; the field is final, so no new
        // player is created for this service instance.
        mediaPlayer.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is logged and ignored; stopSelf(startId) stops the service only if no
        // later start request is pending.
        if(intent == null) {
            Timber.d("Received invalid intent, ignoring start command.");
            stopSelf(startId);
            return super.onStartCommand(intent, flags, startId);
        }

        // extract the file path.
        audioPath = intent.getStringExtra("extra_audio_path");
        // if there is no file path, this might be a call to close the player. Otherwise abort.
        if (audioPath == null && Objects.equals(intent.getAction(), "com.meldalio.joyn.AudioPlayer.START")) {
            // Reached only for START without a path: the player is released and nothing is played
            // or shown.
            Timber.w("Missing file path, aborting...");
            mediaPlayer.release();
            return super.onStartCommand(intent, flags, startId);
        }

        // if the notification ID was specified to this call, dismiss the notification.
        int notificationId = intent.getIntExtra("extra_notification_id", 0);
        // The default of 0 applies when the extra is missing, so only positive ids dismiss a
        // notification.
        if (notificationId > 0) {
            notifications.dismissVoiceNoteNotification(notificationId);
        }

        String action = intent.getAction();
        // Unknown actions are ignored, and a null action goes straight to the super call.
        if(action != null) {
            switch(action) {
                case "com.meldalio.joyn.AudioPlayer.START":
                    contactNumber = PhoneNumber.parse(intent.getStringExtra("extra_contact_number"));
                    Timber.d("Start voice note. Path:"+audioPath);
                    // reset puts the player back into its idle state so a new data source can be
                    // set even if a previous note was prepared or playing.
                    mediaPlayer.reset();

                    // configure audio type
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Audio attributes are used from API 21 on; older devices get the
                        // equivalent music stream type.
                        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                    }
                    else {
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    }

                    // mark callbacks
                    try {
                        // An IOException is rethrown unchanged through sneakyThrow, so no throws
                        // clause is needed here.
                        mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile(new File(audioPath)));
                    } catch (IOException e) {
                        throw sneakyThrow(e);
                    }
                    // Listeners are registered before prepareAsync so onPrepared cannot be missed;
                    // prepareAsync returns at once and playback starts only in onPrepared.
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.prepareAsync();

                    // The player is not playing yet, so this first notification offers Play;
                    // startPlayback replaces it with Pause once preparation finishes.
                    updateNotification();
                    break;
                case "com.meldalio.joyn.AudioPlayer.PAUSE":
                    Timber.d("Pause voice note");
                    // Ticks are removed before pausing, so no position is posted after the Paused
                    // event.
                    stopProgressUpdates();
                    mediaPlayer.pause();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new AudioServiceEvent(PlaybackState.Paused));
                    updateNotification();
                    break;
                case "com.meldalio.joyn.AudioPlayer.PLAY":
                    // Resumes from the paused position; the player must already be prepared by an
                    // earlier START.
                    startPlayback();
                    break;
                case "com.meldalio.joyn.AudioPlayer.CLOSE":
                    closePlayer();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown as it
        // is; the RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    /**
     * Starts the playback.
     */
    private void startPlayback() {
        Timber.d("Play voice note");
        // start playback
        mediaPlayer.start();
        // Any pending tick is removed first so repeated PLAY intents never leave two progress
        // loops; the first update follows 200 ms after start.
        stopProgressUpdates();
        handler.postDelayed(progressRunnable, 200);
        // notify UI
        org.greenrobot.eventbus.EventBus.getDefault().post(new AudioServiceEvent(PlaybackState.Playing));
        // notify system
        updateNotification();
    }

    /**
     * Closes the media player.
     */
    private void closePlayer() {
        Timber.d("Close voice note");
        stopProgressUpdates();
        // After release the service posts Finished for the UI and then stops itself, which leads
        // to onDestroy.
        mediaPlayer.release();
        org.greenrobot.eventbus.EventBus.getDefault().post(new AudioServiceEvent(PlaybackState.Finished));
        stopSelf();
    }

    /**
     * Updates the notification.
     */
    private void updateNotification() {
        int actionIcon;
        String actionIntentTag;
        // The title defaults to Play and is replaced only in the playing branch.
        String actionTitle = getString(R.string.notification_voice_note_action_play);

        // While playing, the toggle sends PAUSE; otherwise it sends PLAY, matching the icon chosen
        // here.
        if (mediaPlayer.isPlaying()) {
            actionIcon = R.drawable.ic_notification_pause;
            actionIntentTag = "com.meldalio.joyn.AudioPlayer.PAUSE";
            actionTitle = getString(R.string.notification_voice_note_action_pause);
        } else {
            actionIcon = R.drawable.ic_notification_play;
            actionIntentTag = "com.meldalio.joyn.AudioPlayer.PLAY";
        }
        Intent actionIntent = new Intent(this, VoiceNotePlayerService.class);
        actionIntent.setAction(actionIntentTag);
        // Both service PendingIntents use request code 0 and no flags, yet stay distinct because
        // their intents carry different actions, which Intent.filterEquals compares.
        final PendingIntent pendingActionIntent = PendingIntent.getService(this, 0, actionIntent, 0);

        Intent closeIntent = new Intent(this, VoiceNotePlayerService.class);
        closeIntent.setAction("com.meldalio.joyn.AudioPlayer.CLOSE");
        final PendingIntent pendingCloseIntent = PendingIntent.getService(this, 0, closeIntent, 0);

        Intent openHomeIntent = new Intent(this, HomeActivity.class);
        final PendingIntent pendingOpenHomeIntent = PendingIntent.getActivity(this, 0, openHomeIntent, 0);

        // Posted on the "channelMisc" channel; tapping the body opens HomeActivity, and actions 0
        // and 1 stay visible in the compact view.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "channelMisc")
                .setContentTitle(getString(R.string.notification_voice_note_title))
                .setContentText(contactsManager.getDisplayName(contactNumber))
                .setTicker(getString(R.string.notification_voice_note_title))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingOpenHomeIntent)
                .addAction(actionIcon, actionTitle, pendingActionIntent)
                .addAction(R.drawable.ic_action_close, getString(R.string.notification_voice_note_action_close), pendingCloseIntent)
                .setStyle(new MediaStyle().setShowActionsInCompactView(0, 1).setShowCancelButton(true));

        // The fixed id 105 keeps the service in the foreground and replaces the previous
        // notification, so each call updates the same entry.
        startForeground(105, notification.build());
    }

    /**
     * Stops the progress updates.
     */
    private void stopProgressUpdates() {
        // Removes only queued ticks of progressRunnable; a tick already running still reschedules
        // itself.
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is controlled only through start intents.
        return null;
    }

    // ---------------------------------------------------------------------

    public final void onPrepared(MediaPlayer mp) {
        // Reached after prepareAsync from START, so playback begins as soon as the file is ready.
        startPlayback();
    }

    public final boolean onError(MediaPlayer mp, int what, int extra) {
        Timber.d("Error in media player. File: "+audioPath+" What: "+what+" Extra: "+extra);
        // Returning false marks the error as unhandled to MediaPlayer.
        return false;
    }

    public final void onCompletion(MediaPlayer mp) {
        Timber.d("Audio finished. File: "+audioPath);
        // End of file is treated like CLOSE: updates stop, the player is released and Finished is
        // posted.
        closePlayer();
    }

    // ---------------------------------------------------------------------

    public static final Companion Companion = new Companion();

    /**
     * Holds the intent factory; the constructor is private, so the static Companion field is the
     * only instance.
     */
    public static final class Companion {
        private Companion() {}

        /**
         * Creates an intent to start the audio player service.
         *
         * @param context Context to use.
         * @param contact Contact.
         * @param filePath Path to the audio file to play.
         * @param timestamp Timestamp of the message which includes the voice note.
         * @param notificationId ID of the notification.
         * @return Intent
         */
        public static Intent createIntent(Context context, String contact, String filePath, long timestamp, int notificationId) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(contact, "contact");
            Intrinsics.checkParameterIsNotNull(filePath, "filePath");

            // The extra keys must match those read in onStartCommand; a notificationId of 0 or
            // below dismisses nothing.
            Intent intent = new Intent(context, VoiceNotePlayerService.class);
            intent.setAction("com.meldalio.joyn.AudioPlayer.START");
            intent.putExtra("extra_contact_number", contact);
            intent.putExtra("extra_audio_path", filePath);
            intent.putExtra("extra_timestamp", timestamp);
            intent.putExtra("extra_notification_id", notificationId);

            return intent;
        }
    }
}
