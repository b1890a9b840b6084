/*
 * Runs the chat compose bar: a text field with a remaining-characters counter, send and clear
 * buttons, an emoji media menu and a hold-to-record voice note. Typing toggles between the mic and
 * send buttons through onTextLayoutChanged. Holding the mic starts the recorder and two handler
 * tickers, and releasing it stops them and offers send or clear. Send hands the InputListener a
 * SendRequest: a voice note when a recorded file path is held, otherwise the plain text. Callers
 * must supply the emoji menu through setEmojiMenu before the media button or any of the
 * menu-hiding callbacks are used, and the listener through setListener for sending and mic
 * visibility.
 */
package com.meldalio.joyn.messaging.chat.ui.fragments;

import android.Manifest;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.common.AudioRecorder;
import com.meldalio.joyn.common.ui.KeyboardVisibilityListener;
import com.meldalio.joyn.common.ui.fragments.BasePermissionFragment;
import com.meldalio.joyn.common.ui.widget.Tooltip;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.joyn.messaging.chat.ui.widget.AudioWaveView;
import com.meldalio.joyn.messaging.chat.ui.widget.ChatCustomEditText;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.ui.mediamenu.EmojiListFragment;
import com.meldalio.rcslib.ui.mediamenu.EmojiMenuContainer;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.ViewUtils;

import timber.log.Timber;

public class ChatInputFragment extends BasePermissionFragment implements KeyboardVisibilityListener.KeyboardHeightListener, ChatCustomEditText.EditTextListener, EmojiListFragment.EmojiSelectionListener {

    @BindView(R.id.chat_input_counter)
    TextView counter;

    @BindView(R.id.chat_input_text_input)
    ChatCustomEditText textInput;

    @BindView(R.id.chat_input_btn_mic)
    View btnMic;

    @BindView(R.id.chat_input_btn_media)
    View btnMedia;

    @BindView(R.id.chat_input_btn_clear)
    View btnClear;

    @BindView(R.id.chat_input_btn_send)
    View btnSend;

    @BindView(R.id.chat_input_wave)
    AudioWaveView wave;

    @BindView(R.id.chat_input_wave_timer)
    TextView waveTimer;

    private EmojiMenuContainer emojiMenu;

    private Unbinder unbinder;

    /**
     * This is the default limit. It drives both the field's own limit and the counter arithmetic
     * in onTextLayoutChanged.
     */
    private int maxLength = 1000;

    /**
     * This flag is true only between a successful recorder start and the next stop. It guards
     * every stop call.
     */
    private boolean voiceRecording;

    /**
     * This is set after a long press so that the following finger-up or cancel on the mic ends the
     * recording.
     */
    private boolean micHeld;

    /**
     * A non-null path means a finished recording is waiting, and it makes send choose the voice
     * type. resetInputState clears it.
     */
    private String voiceFilePath;

    long recordStartTime;

    int maxRecordDuration;

    /**
     * The handler is bound to the looper of the thread that constructs the fragment. Both tickers
     * are posted to it.
     */
    Handler handler = new Handler();

    AudioRecorder recorder = AudioRecorder.create();

    InputListener listener;

    /**
     * Both tickers take this fragment. stopTimers removes them from the handler, so they must be
     * stopped before the views are released.
     */
    Runnable secondTicker = new RecordTimerRunnable(this);

    Runnable waveTicker = new WaveUpdateRunnable(this);

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_chat_input;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Mic visibility depends on the listener, so it is checked again here once the activity
        // exists.
        showMicButton();
    }

    /**
     * @see android.support.v4.app.Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_input, container, false);
        unbinder = ButterKnife.bind(this, view);

        maxRecordDuration = RcsSettings.getInstance().getMaxRramDuration();

        // Send and clear stay hidden until there is text or a finished recording.
        btnSend.setVisibility(View.GONE);
        btnClear.setVisibility(View.GONE);

        textInput.setCallback(this);
        // The field receives the current limit here. setMaxLength keeps the field and the counter
        // in step later on.
        textInput.setMaxLength(maxLength);
        textInput.setOnFocusChangeListener(new ChatInputFocusListener(this));
        textInput.setCustomSelectionActionModeCallback(new ChatInputActionModeCallback(this));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Timers and the recorder are stopped before unbind, so that no ticker or stop call
        // reaches views that unbind has nulled.
        stopTimers();
        if (voiceRecording) {
            recorder.stop();
            voiceRecording = false;
        }

        unbinder.unbind();
    }

    @OnClick(R.id.chat_input_btn_media)
    public void onMediaClick(View view) {

        // The button's selected state doubles as the record of whether the menu is open. The
        // keyboard is hidden first so the two don't overlap.
        if (!btnMedia.isSelected()) {
            ViewUtils.hideKeyboardAndFocus(textInput, null);

            emojiMenu.showMenu();

            btnMedia.setSelected(true);
        } else {
            hideMediaMenu();
        }
    }

    @OnClick(R.id.chat_input_btn_mic)
    public void onMicClick() {
        // A tap only shows a hint above the mic, and only when requestRecordPermissions returns
        // true. Recording itself needs a long press.
        if(requestRecordPermissions()) {
            Drawable micDrawable = getResources().getDrawable(R.drawable.ic_mic);
            if (micDrawable != null) {
                micDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                int height = getResources().getDimensionPixelSize(R.dimen.chat_tooltip_mic_image_height);
                // The icon is scaled to the tooltip height while keeping its ratio. For example, a
                // 24x24 drawable with a height of 48 px gives a scale of 2 and bounds of 48x48.
                float scale = (float) (height) / micDrawable.getIntrinsicHeight();
                micDrawable.setBounds(0, 0, (int) (micDrawable.getIntrinsicWidth() * scale), height);
                Tooltip.create(getActivity())
                        .setText(getContext().getString(R.string.voice_note_tooltip))
                        .setIcon(micDrawable)
                        .setIconPadding(getResources().getDimensionPixelSize(R.dimen.chat_tooltip_mic_left_padding))
                        .showAbove(btnMic);
            }
        }
    }

    @OnLongClick(R.id.chat_input_btn_mic)
    public boolean onMicLongPress() {
        // Recording starts only when requestRecordPermissions returns true. Otherwise nothing
        // changes except the permission flow.
        if (requestRecordPermissions()) {

            wave.setVisibility(View.VISIBLE);
            waveTimer.setVisibility(View.VISIBLE);
            btnClear.setVisibility(View.VISIBLE);
            textInput.setVisibility(View.GONE);
            btnMedia.setVisibility(View.GONE);

            wave.clearPoints();
            // The timer label restarts at "00" for each new recording.
            waveTimer.setText("00");
            recordStartTime = System.currentTimeMillis();
            voiceRecording = true;
            try {
                voiceFilePath = FilePathUtils.getNewAudioFilePath();
                // The recorder is prepared before it is started. Any failure here clears the flag
                // and returns the bar to text mode.
                recorder.prepare(voiceFilePath);
                recorder.start();
                recordStartTime = System.currentTimeMillis();

                // The first wave update comes after 60 ms and the first seconds tick after 1000
                // ms.
                handler.postDelayed(waveTicker, 60);
                handler.postDelayed(secondTicker, 1000);

            } catch (Exception e) {
                Timber.e(e, "Could not start post call voice recording");
                voiceRecording = false;
                resetInputState();
            }
            // This is set even when starting failed. The following finger-up then reaches
            // cancelVoiceRecording, which does nothing while voiceRecording is false.
            micHeld = true;
        }
        // The long click is not reported as consumed.
        return false;
    }

    @OnTouch(R.id.chat_input_btn_mic)
    public boolean onMicTouch(View v, MotionEvent event) {
        if (micHeld) {
            // Only a finger-up or a cancel ends the recording. Moves and other events fall through
            // as unhandled.
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                micHeld = false;
                // Returning true keeps the event from the view's own touch handling, so its
                // pressed state has to be cleared here by hand.
                v.setPressed(false);
                cancelVoiceRecording();
                return true;
            }
        }
        return false;
    }


    /**
     * This stops an active recording but keeps voiceFilePath, then shows send and clear so the
     * note can be sent or dropped. When no recording is running it does nothing.
     */
    final void cancelVoiceRecording() {

        if (voiceRecording) {
            btnMic.setVisibility(View.GONE);
            btnClear.setVisibility(View.VISIBLE);
            btnSend.setVisibility(View.VISIBLE);
            recorder.stop();
            voiceRecording = false;
            stopTimers();
        }

    }

    private boolean requestRecordPermissions() {
        // Request code 1 is the only code that customRequestPermissions forwards and
        // onRequestPermissionsResult handles.
        return checkAndRequestPermissions(1, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void customRequestPermissions(int requestCode, String... permissions) {
        // Requests with any other code are dropped without being forwarded.
        switch (requestCode) {
            case 1:
                super.customRequestPermissions(requestCode, permissions);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 1:
                // On grant, the mic tap path runs again and shows the hint. On refusal, any
                // running recording is stopped.
                if (PermissionUtils.allGranted(permissions, grantResults)) {
                    onMicClick();
                } else {
                    cancelVoiceRecording();
                }

                break;
        }
    }

    /**
     * This returns the bar to text mode and drops any recorded path. The mic reappears only when
     * showMicButton's condition holds.
     */
    private void resetInputState() {
        wave.setVisibility(View.GONE);
        waveTimer.setVisibility(View.GONE);
        btnClear.setVisibility(View.GONE);
        btnSend.setVisibility(View.GONE);
        textInput.setVisibility(View.VISIBLE);
        btnMedia.setVisibility(View.VISIBLE);
        showMicButton();
        voiceFilePath = null;
        wave.clearPoints();
        wave.invalidate();
    }

    @Override
    public final void onImageSent(Uri uri) {

    }

    @Override
    public final void onImageInserted(Uri uri) {

    }

    @Override
    public final void onTextSelected(Spanned spanned) {

        // When start and end are equal there is no selection, so the emoji is inserted at the
        // cursor.
        int start = textInput.getSelectionStart();
        int end = textInput.getSelectionEnd();
        textInput.getText().replace(start, end, spanned);
    }

    @OnClick(R.id.chat_input_btn_send)
    public void onSendClick(View view) {

        if (listener != null) {
            // A held recording takes priority over typed text.
            if (voiceFilePath != null) {
                listener.onSendRequested(new SendRequest(SendRequest.SendType.TYPE_VOICE, voiceFilePath));
            } else {
                listener.onSendRequested(new SendRequest(SendRequest.SendType.TYPE_TEXT, textInput.getPlainText()));
            }
        }
        // The bar is reset even when no listener is set, so the input is discarded in that case.
        resetInputState();

        textInput.clearInput();

        btnSend.setVisibility(View.GONE);
        btnClear.setVisibility(View.GONE);
    }

    @OnClick(R.id.chat_input_btn_clear)
    public void onClearClick(View view) {
        resetInputState();
    }

    /**
     * This relies on setEmojiMenu having been called, because emojiMenu starts out null.
     */
    final void hideMediaMenu() {

        emojiMenu.hideMenu();
        btnMedia.setSelected(false);
    }

    public final void setListener(InputListener listener) {
        this.listener = listener;
    }

    /**
     * The container must be set before any media click or menu-hiding callback.
     */
    public final void setEmojiMenu(@NonNull EmojiMenuContainer menuContainer, FragmentManager fragmentManager) {
        emojiMenu = menuContainer;
        menuContainer.initMenu(fragmentManager);
    }

    public final void clearInput(boolean requestFocus) {

        textInput.clearInput();
        if (requestFocus) {
            textInput.requestFocus();
        }

        resetInputState();
    }

    /**
     * The limit is stored for the counter and pushed to the field. The view must already be bound
     * when this is called.
     */
    public final void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        textInput.setMaxLength(maxLength);
    }

    /**
     * Typing past the limit is refused by the field; the user is told why.
     */
    @Override
    public final void onLengthExceeded(int maxLength) {
        Toast.makeText(getContext(), getString(R.string.chat_message_too_long, maxLength), Toast.LENGTH_SHORT).show();
    }

    /**
     * Back on the keyboard closes the media menu too.
     */
    @Override
    public final void onBackPressed2() {
        hideMediaMenu();
    }

    public final void resetInput() {
        clearInput(false);
    }

    @Override
    public final void onKeyboardHeightChanged() {
        hideMediaMenu();
    }

    @Override
    public final void onTextEdited() {
        hideMediaMenu();
    }

    @Override
    public final void onTextLayoutChanged() {

        String text = textInput.getPlainText();
        // Whitespace-only text is treated like empty text, so the send button does not appear.
        if (!StringUtils2.isBlank(text) && text.length() > 0) {

            ViewUtils.setVisibilityIfChanged(counter, View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(btnSend, View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(btnMic, View.GONE);

            int length = text.length();
            // Text over the limit loses its last character and the counter shows 0. For example,
            // with a limit of 1000 and 1001 characters, the text is cut to 1000 and the cursor
            // moves to 1000.
            if (length > maxLength) {

                counter.setText("0");
                textInput.setText(text.substring(0, length - 1));
                textInput.setSelection(length - 1);
            } else if (length > 0 && length < maxLength) {

                // The counter shows the characters left, so a limit of 1000 with 990 typed shows
                // "10".
                counter.setText(String.valueOf(maxLength - length));
            } else if (length == maxLength) {

                counter.setText("0");
            }
        } else {

            ViewUtils.setVisibilityIfChanged(btnSend, View.GONE);
            ViewUtils.setVisibilityIfChanged(counter, View.GONE);
            // The counter text is cleared as well as hidden, so no stale number shows when it
            // reappears.
            counter.setText("");
            showMicButton();
        }
    }

    private void showMicButton() {
        // The mic is made visible only when a listener exists and reports isRecording. Otherwise
        // its visibility is left as it was.
        if (listener != null && listener.isRecording()) {
            ViewUtils.setVisibilityIfChanged(btnMic, View.VISIBLE);
        }
    }

    private void stopTimers() {
        handler.removeCallbacks(waveTicker);
        handler.removeCallbacks(secondTicker);
    }

    /**
     * The text holds either the message itself or the voice file path, depending on the type.
     */
    public static final class SendRequest {

        private String text;

        private int type;

        public SendRequest(int type, String text) {
            this.type = type;
            this.text = text;
        }

        public final String getText() {
            return text;
        }

        /**
         * Any type other than TYPE_VOICE counts as not a voice note.
         */
        public final boolean isVoiceNote() {
            return type == SendType.TYPE_VOICE;
        }


        /**
         * These constants are private to the outer class. Outside callers build requests only with
         * the values they already know.
         */
        private static final class SendType {

            public static final int TYPE_TEXT = 1;

            public static final int TYPE_VOICE = 2;

            /**
             * Not instantiable
             */
            private SendType() {
            }
        }
    }

    /**
     * isRecording decides whether the mic button may be shown, and onSendRequested receives each
     * send.
     */
    public interface InputListener {

        void onInputCleared(boolean wasCleared);

        void onSendRequested(SendRequest sendRequest);

        boolean isRecording();

        /** The text field gained or lost focus. */
        void onFocusChanged(boolean hasFocus);
    }

}
