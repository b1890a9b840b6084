/*
 * Dialer keypad made of a number field, a delete button and twelve DialerKeyButton keys, found by
 * id after inflation. A key press reaches onPressChanged, which maps the key id to a key code,
 * records the key as held and calls dispatchKey. dispatchKey plays a DTMF tone through the
 * DialerTonePlayer and feeds the key event to the number field, whose DialerTextWatcher then
 * reports the new number to the DialerListener. Releasing the last held key stops the tone. The
 * player and listener are held weakly, and onFinishInflate must run before the other methods
 * because it looks up the field and keys.
 */
package com.meldalio.joyn.calls.dialer.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.ToneGenerator;
import android.os.Build;
import android.text.InputType;
import android.text.method.DialerKeyListener;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.dialer.util.PhoneFormatHelper;
import com.meldalio.joyn.calls.dialer.ui.DialerTonePlayer;
import com.meldalio.rcslib.ui.widget.TintManager;
import com.meldalio.rcslib.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public class DialerView extends LinearLayout implements DialerKeyButton.PressListener {
    /**
     * Orientation captured once in onFinishInflate; it chooses the slide axis and timing tables
     * used by animateKeysIn.
     */
    private boolean landscape;
    private Interpolator interpolator;
    EditText numberField;
    /**
     * Keys currently held down. Because it is a set, repeated press events for one key count once,
     * and the tone stops only when it becomes empty.
     */
    HashSet<View> pressedKeys = new HashSet<View>(12);
    /**
     * Both references start as empty WeakReferences in every constructor, so get() can be called
     * before the setters and simply returns null.
     */
    WeakReference<DialerListener> listener;
    WeakReference<DialerTonePlayer> keyHandler;

    /**
     * Order matters: setupKeys labels key i with numbers[i] and letters[i], so index 0 is zero, 10
     * is star and 11 is pound.
     */
    private int[] keyIds = {
        R.id.dialer_key_zero,
        R.id.dialer_key_one,
        R.id.dialer_key_two,
        R.id.dialer_key_three,
        R.id.dialer_key_four,
        R.id.dialer_key_five,
        R.id.dialer_key_six,
        R.id.dialer_key_seven,
        R.id.dialer_key_eight,
        R.id.dialer_key_nine,
        R.id.dialer_key_star,
        R.id.dialer_key_pound
    };

    public DialerView(Context context) {
        super(context);
        listener = new WeakReference<DialerListener>(null);
        keyHandler = new WeakReference<DialerTonePlayer>(null);
    }

    public DialerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        listener = new WeakReference<DialerListener>(null);
        keyHandler = new WeakReference<DialerTonePlayer>(null);
    }

    public DialerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        listener = new WeakReference<DialerListener>(null);
        keyHandler = new WeakReference<DialerTonePlayer>(null);
    }

    /**
     * Shared by key presses, the delete button and the zero long press. Only the digit, star and
     * pound codes play a tone; DEL, PLUS and UNKNOWN skip the switch but still reach the field.
     */
    void dispatchKey(int keyCode) {
        DialerTonePlayer player = keyHandler.get();
        if (player != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_0: player.playTone(ToneGenerator.TONE_DTMF_0, -1); break;
                case KeyEvent.KEYCODE_1: player.playTone(ToneGenerator.TONE_DTMF_1, -1); break;
                case KeyEvent.KEYCODE_2: player.playTone(ToneGenerator.TONE_DTMF_2, -1); break;
                case KeyEvent.KEYCODE_3: player.playTone(ToneGenerator.TONE_DTMF_3, -1); break;
                case KeyEvent.KEYCODE_4: player.playTone(ToneGenerator.TONE_DTMF_4, -1); break;
                case KeyEvent.KEYCODE_5: player.playTone(ToneGenerator.TONE_DTMF_5, -1); break;
                case KeyEvent.KEYCODE_6: player.playTone(ToneGenerator.TONE_DTMF_6, -1); break;
                case KeyEvent.KEYCODE_7: player.playTone(ToneGenerator.TONE_DTMF_7, -1); break;
                case KeyEvent.KEYCODE_8: player.playTone(ToneGenerator.TONE_DTMF_8, -1); break;
                case KeyEvent.KEYCODE_9: player.playTone(ToneGenerator.TONE_DTMF_9, -1); break;
                case KeyEvent.KEYCODE_STAR: player.playTone(ToneGenerator.TONE_DTMF_S, -1); break;
                case KeyEvent.KEYCODE_POUND: player.playTone(ToneGenerator.TONE_DTMF_P, -1); break;
            }
        }
        // The synthetic down event goes through the field's DialerKeyListener, which edits the
        // text at the caret and so triggers DialerTextWatcher.
        numberField.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // Hiding the cursor while typing at the end keeps the field looking like a plain display
        // until the user taps into it.
        if (isCursorAtEnd()) numberField.setCursorVisible(false);
    }

    /**
     * Label arrays are parallel to keyIds. Zero shows "+" because its long press enters a plus,
     * and keys without a letters view get no letters. Each key reports its presses to this view.
     */
    private void setupKeys() {
        final String[] numbers = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "#"};
        final String[] letters = {"+", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "", ""};
        DialerKeyButton key;
        for (int i = 0; i < keyIds.length; ++i) {
            key = (DialerKeyButton) findViewById(keyIds[i]);
            TextView number = (TextView) key.findViewById(R.id.dialer_key_number);
            TextView text = (TextView) key.findViewById(R.id.dialer_key_letters);
            number.setText(numbers[i]);
            if (text != null) text.setText(letters[i]);
            key.setListener(this);
        }

        // Long-press behaviour is added separately: key one requests voicemail, and key zero turns
        // its digit into a plus.
        key = (DialerKeyButton) findViewById(R.id.dialer_key_one);
        key.setOnLongClickListener(new BackspaceLongClickListener(this));

        key = (DialerKeyButton) findViewById(R.id.dialer_key_zero);
        key.setOnLongClickListener(new ZeroLongClickListener(this));
    }

    /**
     * True only with no range selection and the caret after the last character. For "123", a
     * selection of 3..3 gives true, while 1..3 or 2..2 gives false.
     */
    final boolean isCursorAtEnd() {
        int end = numberField.length();
        return end == numberField.getSelectionStart()
            && end == numberField.getSelectionEnd();
    }

    public final void hideDeleteButton() {
        ImageButton deleteButton = (ImageButton) findViewById(R.id.dialer_delete);
        ViewUtils.setVisibilityIfChanged(deleteButton, View.GONE);
    }

    /**
     * A press on an id outside the twelve keys still gives haptic feedback and dispatches
     * KEYCODE_UNKNOWN, which plays no tone.
     */
    @Override
    public final void onPressChanged(View view, boolean pressed) {
        int keyCode = KeyEvent.KEYCODE_UNKNOWN;
        if (pressed) {
            switch (view.getId()) {
                case R.id.dialer_key_zero: keyCode = KeyEvent.KEYCODE_0; break;
                case R.id.dialer_key_one: keyCode = KeyEvent.KEYCODE_1; break;
                case R.id.dialer_key_two: keyCode = KeyEvent.KEYCODE_2; break;
                case R.id.dialer_key_three: keyCode = KeyEvent.KEYCODE_3; break;
                case R.id.dialer_key_four: keyCode = KeyEvent.KEYCODE_4; break;
                case R.id.dialer_key_five: keyCode = KeyEvent.KEYCODE_5; break;
                case R.id.dialer_key_six: keyCode = KeyEvent.KEYCODE_6; break;
                case R.id.dialer_key_seven: keyCode = KeyEvent.KEYCODE_7; break;
                case R.id.dialer_key_eight: keyCode = KeyEvent.KEYCODE_8; break;
                case R.id.dialer_key_nine: keyCode = KeyEvent.KEYCODE_9; break;
                case R.id.dialer_key_star: keyCode = KeyEvent.KEYCODE_STAR; break;
                case R.id.dialer_key_pound: keyCode = KeyEvent.KEYCODE_POUND; break;
            }
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            pressedKeys.add(view);
            dispatchKey(keyCode);
        } else {
            // Releasing one key while another is still held keeps the tone going; only the last
            // release stops the player.
            pressedKeys.remove(view);
            DialerTonePlayer player = keyHandler.get();
            if (player != null && pressedKeys.isEmpty()) player.stopPlaying();
        }
    }

    /**
     * Held weakly, so tones silently stop if the caller drops its only reference. Passing null
     * clears the handler, matching the initial state.
     */
    public final void setKeyHandler(DialerTonePlayer player) {
        this.keyHandler = new WeakReference<DialerTonePlayer>(player);
    }

    /**
     * Held weakly like the tone player; once the listener is collected, number changes and
     * voicemail requests are dropped.
     */
    public final void setDialerListener(DialerListener listener) {
        this.listener = new WeakReference<DialerListener>(listener);
    }

    /**
     * Keys missing from the layout are skipped, and only number views that are TextViews are
     * recolored white.
     */
    public final void resetNumberColors() {
        for (int id : keyIds) {
            ViewGroup key = (ViewGroup) findViewById(id);
            if (key == null) continue;
            View numberView = key.findViewById(R.id.dialer_key_number);
            if (numberView instanceof TextView)
                ((TextView) numberView).setTextColor(Color.WHITE);
        }
    }

    /**
     * Recolors each key's letter label and voicemail icon drawable white, skipping keys or child
     * views that are absent from the layout.
     */
    public final void tintLetters() {
        new TintManager(getContext());
        for (int id : keyIds) {
            ViewGroup key = (ViewGroup) findViewById(id);
            if (key == null) continue;
            View letters = key.findViewById(R.id.dialer_key_letters);
            if (letters instanceof TextView)
                ((TextView) letters).setTextColor(Color.WHITE);
            View voicemailButton = key.findViewById(R.id.dialer_key_voicemail);
            if (voicemailButton instanceof ImageView)
                TintManager.applyColorFilter(((ImageView) voicemailButton).getDrawable(), Color.WHITE);
        }
    }

    /**
     * Slides every key from an offset equal to this view's height back to 0, along X in landscape
     * and Y in portrait, with a per-key start delay and duration. The view must already be laid
     * out: before layout the height is 0 and nothing moves. All keys share one
     * KeyAnimatorListener.
     */
    public final void animateKeysIn() {
        final int length = getHeight();
        final KeyAnimatorListener listener = new KeyAnimatorListener(this);

        for (int id : keyIds) {
            int delayMax, duration;
            // Staggered start delay per key, depending on orientation
            if (landscape) {
                // Landscape delays grow column by column: one, four, seven and star first, then
                // two, five, eight and zero, then three, six, nine and pound.
                switch (id) {
                    case R.id.dialer_key_zero: delayMax = 264; break;
                    case R.id.dialer_key_one: delayMax = 33; break;
                    case R.id.dialer_key_two: delayMax = 165; break;
                    case R.id.dialer_key_three: delayMax = 297; break;
                    case R.id.dialer_key_four: delayMax = 66; break;
                    case R.id.dialer_key_five: delayMax = 198; break;
                    case R.id.dialer_key_six: delayMax = 330; break;
                    case R.id.dialer_key_seven: delayMax = 99; break;
                    case R.id.dialer_key_eight: delayMax = 231; break;
                    case R.id.dialer_key_nine: delayMax = 363; break;
                    case R.id.dialer_key_star: delayMax = 132; break;
                    case R.id.dialer_key_pound: delayMax = 396; break;
                    default: delayMax = 0;
                }
                // The compound multiply truncates back to int: 396 * .66 = 261.36 gives 261 ms.
                delayMax *= .66;
            } else {
                // Portrait delays follow reading order from one through nine and then star, with
                // zero and pound sharing the last slot.
                switch (id) {
                    case R.id.dialer_key_zero: delayMax = 363; break;
                    case R.id.dialer_key_one: delayMax = 33; break;
                    case R.id.dialer_key_two: delayMax = 66; break;
                    case R.id.dialer_key_three: delayMax = 99; break;
                    case R.id.dialer_key_four: delayMax = 132; break;
                    case R.id.dialer_key_five: delayMax = 165; break;
                    case R.id.dialer_key_six: delayMax = 198; break;
                    case R.id.dialer_key_seven: delayMax = 231; break;
                    case R.id.dialer_key_eight: delayMax = 264; break;
                    case R.id.dialer_key_nine: delayMax = 297; break;
                    case R.id.dialer_key_star: delayMax = 330; break;
                    case R.id.dialer_key_pound: delayMax = 363; break;
                    default: delayMax = 0;
                }
                delayMax *= .66;
            }
            // Durations are set per key and then scaled; 330 * .87 = 287.1 truncates to 287 ms.
            if (landscape) {
                switch (id) {
                    case R.id.dialer_key_zero: duration = 297; break;
                    case R.id.dialer_key_five: duration = 297; break;
                    case R.id.dialer_key_two: duration = 297; break;
                    case R.id.dialer_key_eight: duration = 297; break;
                    case R.id.dialer_key_three: duration = 264; break;
                    case R.id.dialer_key_six: duration = 264; break;
                    case R.id.dialer_key_nine: duration = 264; break;
                    case R.id.dialer_key_four: duration = 330; break;
                    case R.id.dialer_key_one: duration = 330; break;
                    case R.id.dialer_key_seven: duration = 330; break;
                    case R.id.dialer_key_pound: duration = 264; break;
                    case R.id.dialer_key_star: duration = 330; break;
                    default: duration = 0;
                }
                duration *= .87;
            } else {
                switch (id) {
                    case R.id.dialer_key_zero: duration = 264; break;
                    case R.id.dialer_key_five: duration = 330; break;
                    case R.id.dialer_key_two: duration = 330; break;
                    case R.id.dialer_key_eight: duration = 297; break;
                    case R.id.dialer_key_three: duration = 330; break;
                    case R.id.dialer_key_six: duration = 330; break;
                    case R.id.dialer_key_nine: duration = 297; break;
                    case R.id.dialer_key_four: duration = 330; break;
                    case R.id.dialer_key_one: duration = 330; break;
                    case R.id.dialer_key_seven: duration = 297; break;
                    case R.id.dialer_key_pound: duration = 264; break;
                    case R.id.dialer_key_star: duration = 264; break;
                    default: duration = 0;
                }
                duration *= .87;
            }

            // Setting the start offset before start() moves each key to its offset at once, and it
            // waits out its delay there.
            DialerKeyButton key = (DialerKeyButton) findViewById(id);
            ViewPropertyAnimator anim = key.animate();
            if (landscape) {
                key.setTranslationX(length);
                anim.translationX(0);
            } else {
                key.setTranslationY(length);
                anim.translationY(0);
            }
            anim.setInterpolator(interpolator)
                .setStartDelay(delayMax)
                .setDuration(duration)
                .setListener(listener)
                .start();

        }
    }

    /**
     * Setup order is orientation and interpolator first, then the number field, the delete button
     * and the keys. Every other method relies on the fields set here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // PathInterpolator exists only from Lollipop on; older devices fall back to
        // AccelerateDecelerateInterpolator.
        interpolator = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            ? new PathInterpolator(0.4f, 0, 0.2f, 1) : new AccelerateDecelerateInterpolator();

        numberField = (EditText) findViewById(R.id.dialer_number);
        numberField.setClickable(true);
        numberField.setLongClickable(true);
        // The cursor starts hidden and is shown by NumberClickListener or NumberLongClickListener.
        numberField.setCursorVisible(false);
        // DialerKeyListener limits key input to dialable characters. TYPE_NULL reports no text
        // input type to input methods, so entry comes from the keypad.
        numberField.setKeyListener(new DialerKeyListener());
        numberField.setRawInputType(InputType.TYPE_NULL);
        numberField.setOnClickListener(new NumberClickListener(this));
        numberField.setOnLongClickListener(new NumberLongClickListener(this));
        numberField.addTextChangedListener(new DialerTextWatcher(this));

        getContext();
        PhoneFormatHelper.attachFormatter(numberField);

        // A tap deletes one character through dispatchKey; a long press clears the field.
        ImageButton deleteButton = (ImageButton) findViewById(R.id.dialer_delete);
        deleteButton.setOnClickListener(new DeleteClickListener(this));
        deleteButton.setOnLongClickListener(new ClearLongClickListener(this));

        setupKeys();
    }

    /**
     * Callbacks for the hosting screen: onNumberChanged receives the whole field text after each
     * edit, and onVoicemailRequested fires on a long press of key one.
     */
    public interface DialerListener {
        void onNumberChanged(String number);

        void onVoicemailRequested();
    }
}
