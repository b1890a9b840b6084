/*
 * Hosts the dimmed, transparent dialog shown after a call, where the user replies with a text of
 * up to 60 characters or a voice note sent through the injected PostCallManager for the call log
 * entry named in the intent. onCreate reads the mode and entry id, binds views and wires small
 * helper listeners and runnables that reach back into its package-private fields. The mode decides
 * whether the mic is offered and which hint and title appear. Recording runs from the mic long
 * press until release, pause, destroy or the duration limit calls stopRecording. A five-second
 * inactivity dismissal is armed in onResume, and the first touch-down disarms it.
 */
package com.meldalio.joyn.calls.postcall.ui.activities;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.common.AudioRecorder;
import com.meldalio.joyn.common.ui.widget.Tooltip;
import com.meldalio.joyn.common.ui.KeyboardVisibilityListener;
import com.meldalio.joyn.messaging.chat.ui.widget.AudioWaveView;
import com.meldalio.joyn.messaging.chat.ui.widget.ChatCustomEditText;
import com.meldalio.joyn.permissions.ui.activities.PermissionsActivity;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.calls.gsm.PostCallManager;
import com.meldalio.rcslib.ui.mediamenu.EmojiListFragment;
import com.meldalio.rcslib.ui.mediamenu.EmojiMenuContainer;
import com.meldalio.rcslib.utils.ViewUtils;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.files.FileUtils2;
import timber.log.Timber;

public class PostCallActivity extends PermissionsActivity implements View.OnClickListener,
        KeyboardVisibilityListener.KeyboardHeightListener, ChatCustomEditText.EditTextListener,
        EmojiListFragment.EmojiListenerProvider {

    @BindView(R.id.postcall)
    View rootView;
    @BindView(R.id.emoji_menu)
    EmojiMenuContainer emojiMenuContainer;
    @BindView(R.id.postcall_counter)
    TextView counter;
    @BindView(R.id.postcall_input)
    ChatCustomEditText input;
    @BindView(R.id.postcall_btn_mic)
    View micButton;
    @BindView(R.id.postcall_btn_media)
    View media;
    @BindView(R.id.postcall_btn_clear)
    View clearButton;
    @BindView(R.id.postcall_btn_send)
    View sendButton;
    @BindView(R.id.postcall_wave)
    AudioWaveView audioWaveView;
    @BindView(R.id.postcall_wave_timer)
    TextView waveTimer;

    @Inject
    PostCallManager messageSender;

    /**
     * Created on the thread that builds the activity, so the recording and inactivity runnables
     * posted here run on the UI thread and can touch views.
     */
    Handler handler = new Handler();

    AudioRecorder voiceRecorder = AudioRecorder.createUpProfile();
    /**
     * Stays non-null after recording stops; the send button treats a non-blank path as a voice
     * note, and only the clear button resets it.
     */
    String recordingPath;
    /**
     * Set by the long press once recording starts, cleared on release; MicTouchListener ignores
     * touches while it is false.
     */
    boolean recording;
    long recordStartTime;
    /**
     * Maximum recording length in seconds from RcsSettings; 0 means no limit in WaveTimerRunnable.
     */
    int maxDuration;

    /**
     * Becomes true once a permission result arrives, so the next pause closes the dialog instead
     * of leaving it behind the permission flow.
     */
    private boolean finishOnPause = false;

    /**
     * Read by InactivityRunnable; the first touch-down sets it false and nothing here sets it
     * back.
     */
    boolean dismissOnInactivity = true;

    public enum Mode {
        UNANSWERED_SESSION, RCS_IM_AND_FT, RCS_IM, LEGACY
    }

    private Mode mode = Mode.UNANSWERED_SESSION;

    /**
     * Keeps INVALID_ID unless the launching intent carries a "logEntryId" extra; passed with every
     * send.
     */
    private long logEntryId = EnrichedCallLog.LogEntry.INVALID_ID;

    Runnable timerRunnable = new WaveTimerRunnable(this);

    Runnable amplitudeRunnable = new WaveAmplitudeRunnable(this);

    private Runnable inactivityRunnable = new InactivityRunnable(this);

    private KeyboardVisibilityListener keyboardListener;

    @Override
    public final void onKeyboardHeightChanged() {
        // Keyboard height changes undo any upward shift of the dialog and close the emoji menu so
        // only one panel is open.
        rootView.setTranslationY(0);
        hideEmojiMenu();
    }

    @Override
    public final void onTextEdited() {
        hideEmojiMenu();
    }

    @Override
    public final void onTextLayoutChanged() {
        // Enforces a 60-character limit and swaps mic for send and counter while text is present.
        String text = input.getPlainText();

        // Blank text, including whitespace only, counts as empty: send and counter are hidden and
        // the mic comes back where the mode allows it.
        if (StringUtils2.isBlank(text) || text.length() <= 0) {
            updateMicVisibility();
            this.sendButton.setVisibility(View.GONE);
            this.counter.setVisibility(View.GONE);
            this.counter.setText("");
        } else {
            this.counter.setVisibility(View.VISIBLE);
            this.sendButton.setVisibility(View.VISIBLE);
            this.micButton.setVisibility(View.GONE);
            int len = text.length();
            // Over the limit, the last character is dropped and the cursor moved to the new end;
            // for example 61 characters become 60 with the counter at 0.
            if (len > 60) {
                counter.setText("0");
                len--;
                this.input.setText(text.substring(0, len));
                this.input.setSelection(len);
            } else if (len > 0 && len < 60) {
                // Shows remaining characters, e.g. 45 typed leaves 15.
                int count = 60 - len;
                counter.setText(String.valueOf(count));
            } else if (len == 60) {
                counter.setText("0");
            }
        }
    }

    @Override
    public final void onLengthExceeded(int newEntryLength) {

    }

    @Override
    public final void onImageInserted(Uri uri) {

    }

    @Override
    public final void onImageSent(Uri uri) {

    }

    @Override
    public final void onBackPressed2() {
        hideEmojiMenu();
    }

    @Override
    public final EmojiListFragment.EmojiSelectionListener getEmojiListener() {
        // Emoji picked from the menu go straight into the input field.
        return input;
    }

    @Override
    protected int getThemeResourceId(int currentTheme) {
        return R.style.BaseTheme_Transparent_PostCall;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs before anything that uses messageSender, including onDestroy's onStop
        // call.
        RcsApplication
                .getRcsComponent()
                .inject(this);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0.5f);
        setContentView(R.layout.activity_postcall);

        // Without extras the mode stays UNANSWERED_SESSION and the entry id stays invalid.
        if(getIntent().getExtras() != null) {
            mode = (Mode) getIntent().getExtras().getSerializable("postCallMode");
            logEntryId = getIntent().getLongExtra("logEntryId", EnrichedCallLog.LogEntry.INVALID_ID);
        }

        // Views exist only after setContentView above, and everything below relies on the bound
        // fields.
        ButterKnife.bind(this);

        // Listens to global layouts of the root to detect keyboard height changes and reports them
        // back through onKeyboardHeightChanged.
        keyboardListener = new KeyboardVisibilityListener(rootView, getWindowManager(), this);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

        // touches outside of the dialog dismiss it
        ((View) rootView.getParent()).setOnTouchListener(new OutsideTouchListener(this));

        FloatingActionButton fabDiscard = (FloatingActionButton) findViewById(R.id.postcall_fab);
        fabDiscard.setOnClickListener(this);

        int accentColorId = ThemeUtils.getAccentColor(JoynPreferences.getIntPref(this, "pref_ui_theme", 4));
        int color = ContextCompat.getColor(this, accentColorId);
        // A ColorStateList with one empty state set matches every state, so the discard button
        // shows the theme's accent colour whatever its state; theme 4 is the default when no
        // preference is stored.
        fabDiscard.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{}}, new int[]{color}));

        // remove selection Action Bar
        input.setCustomSelectionActionModeCallback(new SelectionCallback(this));
        input.setCallback(this);

        input.setOnFocusChangeListener(new InputFocusListener(this));

        TextView title = (TextView) findViewById(R.id.postcall_title);
        title.setOnClickListener(this);

        media.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        emojiMenuContainer.initMenu(getSupportFragmentManager());

        // Mic flow is triggered on long press
        switch (mode) {
            // Modes with a mic get a click handler for the tooltip, a long press to record and a
            // touch listener to stop on release.
            case UNANSWERED_SESSION:
                micButton.setOnClickListener(this);
                micButton.setOnLongClickListener(new MicLongClickListener(this));
                micButton.setOnTouchListener(new MicTouchListener(this));
                break;
            // Text-only RCS mode hides the mic; updateMicVisibility below will not show it again.
            case RCS_IM:
                input.setHint(R.string.postcall_input_hint_rcs);
                micButton.setVisibility(View.GONE);
                break;
            case RCS_IM_AND_FT:
                input.setHint(R.string.postcall_input_hint_rcs);
                micButton.setOnClickListener(this);
                micButton.setOnLongClickListener(new MicLongClickListener(this));
                micButton.setOnTouchListener(new MicTouchListener(this));
                break;
            case LEGACY:
                input.setHint(R.string.postcall_input_hint_xms);
                micButton.setVisibility(View.GONE);
                title.setText(R.string.postcall_title_xms);
                break;
        }

        // Read once per dialog, so a settings change applies from the next post-call screen.
        maxDuration = RcsSettings.getInstance().getMaxRramDuration();
        sendButton.setVisibility(View.GONE);

        clearButton.setVisibility(View.GONE);
        updateMicVisibility();
    }

    private void updateMicVisibility() {
        // Only shows the mic, never hides it; the modes without voice hide it once in onCreate.
        if (mode != Mode.LEGACY && mode != Mode.RCS_IM) {
            ViewUtils.setVisibilityIfChanged(this.micButton, View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any running recorder before the remaining handler callbacks are removed, so no
        // sample or tick runs against a finished screen.
        stopRecording();
        ViewTreeObserver observer = rootView.getViewTreeObserver();
        if (observer != null) {
            observer.removeOnGlobalLayoutListener(this.keyboardListener);
        }
        messageSender.onStop();
        handler.removeCallbacks(inactivityRunnable);
        handler.removeCallbacks(amplitudeRunnable);
        handler.removeCallbacks(timerRunnable);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back while the emoji menu is visible only collapses the menu and consumes the key;
        // otherwise normal back handling closes the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && emojiMenuContainer.isShown()) {
            collapseMediaMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen always ends a recording in progress; the file and send button remain
        // for a later send.
        stopRecording();
        if (finishOnPause) finish();
    }

    final void stopRecording() {
        // A null path means no recording was started since the last clear, so there is nothing to
        // stop.
        if (recordingPath != null) {
            micButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            voiceRecorder.stop();
            handler.removeCallbacks(amplitudeRunnable);
            handler.removeCallbacks(timerRunnable);
        }
    }

    final void hideEmojiMenu() {
        emojiMenuContainer.hideMenu();
        media.setSelected(false);
    }

    private void collapseMediaMenu() {
        hideEmojiMenu();
        rootView.animate().translationY(0).start();
    }

    @Override
    protected void onRequestPermissionResult(int requestCode,
                                             @NonNull String[] permissions,
                                             @NonNull int[] grantResults) {
        // Every result, granted or not, marks the dialog to close on the next pause.
        finishOnPause = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.postcall_fab:
                ViewUtils.hideKeyboardAndFocus(input, null);
                finish();
                break;
            case R.id.postcall_title:
                if (input.hasFocus()) {
                    ViewUtils.postShowKeyboard(input);
                } else {
                    input.requestFocus();
                }
                break;
            case R.id.postcall_btn_mic:
                // A short tap on the mic only shows a tooltip; recording needs a long press.
                Drawable d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_mic);
                if (d != null) {
                    d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    int maxWidth = getResources().getDimensionPixelSize(R.dimen.chat_tooltip_mic_image_height);
                    // Scales the icon to the dimension height while keeping its aspect ratio; e.g.
                    // a 24-wide, 32-tall icon with a 48 px target gives ratio 1.5 and bounds 36 by
                    // 48.
                    float ratio = (float) maxWidth / d.getIntrinsicHeight();
                    int scaledWidth = (int) (d.getIntrinsicWidth() * ratio);
                    d.setBounds(0, 0, scaledWidth, maxWidth);
                    Tooltip
                            .create(this)
                            .setText(getString(R.string.voice_note_tooltip))
                            .setIcon(d)
                            .setIconPadding(getResources().getDimensionPixelSize(R.dimen.chat_tooltip_mic_left_padding))
                            .showAbove(micButton);
                }
                break;
            case R.id.postcall_btn_media:
                // The media button toggles the emoji menu, and its selected state records whether
                // the menu is open.
                if (media.isSelected()) {
                    collapseMediaMenu();
                } else {
                    ViewUtils.hideKeyboardAndFocus(input, null);
                    emojiMenuContainer.showMenu();
                    media.setSelected(true);
                }
                break;
            // Restores the text-entry layout and discards the recording.
            case R.id.postcall_btn_clear:
                this.audioWaveView.setVisibility(View.GONE);
                this.waveTimer.setVisibility(View.GONE);
                this.clearButton.setVisibility(View.GONE);
                this.sendButton.setVisibility(View.GONE);
                this.input.setVisibility(View.VISIBLE);
                this.media.setVisibility(View.VISIBLE);
                updateMicVisibility();
                audioWaveView.clearPoints();
                this.audioWaveView.invalidate();
                // The path is forgotten only if the file was deleted, so a failed delete leaves
                // send still treating the note as present.
                if (FileUtils2.deleteFile(recordingPath)) {
                    recordingPath = null;
                }
                break;
            case R.id.postcall_btn_send:
                // A recorded note takes priority over any typed text.
                if (!StringUtils2.isBlank(recordingPath)) {
                    Timber.d("Sending a post call voice note");
                    messageSender.sendUnansweredVoiceRecording(recordingPath, logEntryId);
                } else {
                    Timber.d("Sending a post call text");
                    messageSender.sendUnansweredReason(input.getPlainText(), logEntryId);
                }
                ViewUtils.hideKeyboardAndFocus(input, null);
                finish();
                break;
            default:
                Timber.w("Unexpected view ID: %d", v.getId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.removeCallbacks(inactivityRunnable);
        // Removing first keeps repeated resumes from stacking several pending dismissals.
        handler.postDelayed(inactivityRunnable, 5000L);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any view in the window serves as a token to hide the soft keyboard when the dialog
        // leaves the screen.
        ViewUtils.hideKeyboardAndFocus(sendButton, null);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        // Any touch-down anywhere in the window counts as activity and permanently disarms the
        // inactivity dismissal.
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dismissOnInactivity = false;
            handler.removeCallbacks(inactivityRunnable);
        }
        return super.dispatchTouchEvent(event);
    }
}
