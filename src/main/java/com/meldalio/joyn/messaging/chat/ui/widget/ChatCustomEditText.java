/*
 * Extends the shared edit text so a chat composer can take emoticons and text picked from a menu,
 * GIF links chosen from a media menu, and GIF content committed by the keyboard. onTextSelected
 * inserts picked text and places a delete icon after it: an ImageSpan laid over one space. While
 * that icon is in the text, the caret is pinned in front of it, taps on it erase backwards, and
 * getPlainText strips it out. A tap elsewhere, initTouch or clearInput returns the view to the
 * default mode. The userEdited flag tells user-driven changes apart from the code's own inserts
 * and decides when the listener hears onTextEdited.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.widget.CustomEditText;
import com.meldalio.joyn.messaging.sharemenu.MediaUriListener;
import com.meldalio.rcslib.ui.mediamenu.EmojiListFragment;

import timber.log.Timber;

public class ChatCustomEditText extends CustomEditText implements MediaUriListener, EmojiListFragment.EmojiSelectionListener {

    /**
     * Set together with the parent's callback by setCallback and null after clearCallback, so
     * every use checks it first.
     */
    EditTextListener listener;
    private Context context;

    /**
     * One space carrying the delete ImageSpan; it is built on first need and reinserted each time
     * the icon is added.
     */
    private Spanned deleteSpanText;
    /**
     * The ImageSpan inside deleteSpanText. Each insert of deleteSpanText attaches this same
     * object, so getDeleteSpanStart finds the icon by identity and gets -1 when it is absent.
     */
    private ImageSpan deleteSpan;
    private int inputMode;
    /**
     * setInputMode copies this back into the view when it is not null; initialize clears it.
     */
    private Spanned savedText;
    private int iconSize;
    private ColorStateList textColors;
    /**
     * True after a user-driven change such as a mode switch or removal of the icon, and false
     * right after the code inserts text itself. onSelectionChanged only notifies the listener
     * while it is true.
     */
    private boolean userEdited;
    private int maxLines;

    public ChatCustomEditText(final Context context) {
        super(context);
        initialize(context);
    }

    public ChatCustomEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ChatCustomEditText(final Context context, final AttributeSet attrs, final int style) {
        super(context, attrs, style);
        initialize(context);
    }

    private void initialize(final Context context) {
        this.context = context;
        deleteSpanText = null;
        savedText = null;
        userEdited = false;
        inputMode = InputMode.DEFAULT;
        // Icon edge in pixels: the entry text size plus an offset, both read as pixel dimensions.
        // It is used as the square bounds of the delete icon.
        iconSize = (int) (getResources().getDimension(R.dimen.text_entry_text_size) + getResources().getDimension(R.dimen.emoticon_size_offset));
        // A single empty state set matches every view state, so text in these colors is drawn
        // transparent; onUriSelected uses it to hide the inserted GIF address.
        textColors = new ColorStateList(new int[][]{new int[0]}, new int[]{Color.TRANSPARENT});
        maxLines = this.getResources().getInteger(R.integer.max_chat_text_entry_lines);
    }

    private void setInputMode(final int mode) {
        // An unchanged mode returns early, so re-enabling and restoring the saved text only happen
        // on a real switch.
        if (mode == inputMode) {
            return;
        }
        if (mode == InputMode.INSERTING || mode == InputMode.DEFAULT) {
            setEnabled(true);
            if (savedText != null) {
                setText(savedText);
                setSelection(savedText.length());
            }

            userEdited = true;
        }
        inputMode = mode;
    }

    /**
     * Removes the delete span from the content if present
     */
    private void removeDeleteSpan() {
        int start = getDeleteSpanStart();
        if (start != -1) {
            userEdited = true;
            // An icon placed at the very end was inserted with a trailing space, so the last two
            // characters go together. For example, "hi" plus the icon and space has length 4 and
            // the icon starts at 2 == 4 - 2, so range 2..4 is cleared. Otherwise only the icon's
            // single character is cut.
            if (getDeleteSpanStart() == (length() - 2) && getText().charAt(length() - 1) == ' ') {
                getText().replace(getDeleteSpanStart(), length(), "");
            } else {
                getText().replace(getDeleteSpanStart(), getDeleteSpanStart() + 1, "");
            }
        }
    }

    private int getDeleteSpanStart() {
        return getText().getSpanStart(deleteSpan);
    }

    @Override
    public final void clearCallback() {
        listener = null;
        super.clearCallback();
    }

    @Override
    public final void onUriSelected(final Uri gifUri) {
        // The URI text replaces the whole content and is drawn transparent, so the field holds the
        // address without showing it. userEdited is cleared first because the user did not type
        // this change.
        Spannable spannableString = new SpannableString(gifUri.toString());
        TextAppearanceSpan customSpan = new TextAppearanceSpan(null, 0, 1, textColors, null);
        spannableString.setSpan(customSpan, 0, gifUri.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        userEdited = false;
        getText().replace(0,length(), spannableString);
        if (listener != null) {
            listener.onImageInserted(gifUri);
        }
    }

    @Override
    public final void onTextSelected(final Spanned text) {
        // Switching to INSERTING before any edit lets setInputMode enable the view and restore
        // saved text on the first pick.
        setInputMode(InputMode.INSERTING);
        int start = getDeleteSpanStart();
        // If the icon is already present, the new text goes in at its start. This pushes the icon
        // right, so it stays directly after the last insert.
        if (start != -1) {
            getText().insert(start, text);
        } else {
            userEdited = false;
            start = getSelectionStart();
            int end = getSelectionEnd();
            getText().replace(start, end, text);
            // Example: "hi" with the caret at 2 and a one-character pick gives "hiX", and newEnd 3
            // equals the length. The icon plus a trailing space is then appended, giving length 5
            // with the icon at 3 == 5 - 2, which is the shape removeDeleteSpan and getPlainText
            // expect.
            int newEnd = start + text.length();
            if (getDeleteSpanStart() == -1 && newEnd <= length()) {
                // Built once; later inserts reuse the same span, so deleteSpan stays valid for
                // lookups.
                if (deleteSpan == null) {
                    SpannableStringBuilder sb = new SpannableStringBuilder(" ");
                    Drawable deleteIcon = ContextCompat.getDrawable(context, R.drawable.btn_emo_delete);
                    if (deleteIcon != null) {
                        deleteIcon.setBounds(0, 0, iconSize, iconSize);
                        ImageSpan icon = new ImageSpan(deleteIcon, "btn_emo_delete", ImageSpan.ALIGN_BOTTOM);
                        sb.setSpan(icon, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    deleteSpanText = sb;
                    deleteSpan = deleteSpanText.getSpans(0, deleteSpanText.length(), ImageSpan.class)[0];
                }
                CharSequence deleteText = deleteSpanText;
                if (newEnd < 0) {
                    newEnd = 0;
                } else {
                    if (newEnd == length()) {
                        deleteText = TextUtils.concat(deleteText, " ");
                    }
                }

                getText().insert(newEnd, deleteText);
                userEdited = false;
            }
        }
    }

    @Override
    public final void setCallback(final CustomEditText.MaxLengthCallback newCallback) {
        // The callback is stored before the cast. A callback that is not an EditTextListener is
        // still kept as the max-length callback, while listener keeps its previous value.
        try {
            this.callback = newCallback;
            this.listener = (EditTextListener) newCallback;
        } catch (ClassCastException e) {
            Timber.d("Unable to set listener due to class mismatch.");
        }
    }

    /**
     * Return the edit text to its base mode
     */
    public final void initTouch() {
        setInputMode(InputMode.DEFAULT);
    }

    public final void clearInput() {
        // Emptying the text first also removes any delete icon. The mode reset and the caret at 0
        // then leave a blank field in default mode.
        setText("");
        setInputMode(InputMode.DEFAULT);
        setSelection(0);
    }

    /**
     * Reads the content of the edit text as plain text, delete span removed, if present
     *
     * @return the content only containing the entered content
     */
    public final String getPlainText() {
        // Works on a copy so the view's own text and icon stay in place. The same end-of-text
        // check as removeDeleteSpan decides whether the trailing space is dropped too.
        Editable text = new SpannableStringBuilder(getText());
        if (getDeleteSpanStart() != -1) {
            int start;
            int end;
            if (getDeleteSpanStart() == (length() - 2) && text.charAt(length() - 1) == ' ') {
                start = getDeleteSpanStart();
                end = length();
            } else {
                start = getDeleteSpanStart();
                end = getDeleteSpanStart() + 1;
            }

            text.replace(start, end, "");
        }
        return inputMode == InputMode.INSERTING || inputMode == InputMode.DEFAULT ? text.toString() : "";
    }

    @Override
    public InputConnection onCreateInputConnection(final EditorInfo editorInfo) {
        final InputConnection ic = super.onCreateInputConnection(editorInfo);
        // Advertises GIF as an accepted keyboard content type and wraps the connection so commits
        // reach CommitContentListener with this view. If the base class gives no connection, none
        // is returned.
        if (ic != null) {
            EditorInfoCompat.setContentMimeTypes(editorInfo, new String[]{"image/gif"});
            return InputConnectionCompat.createWrapper(ic, editorInfo, new CommitContentListener(this));
        }
        return null;
    }

    @Override
    protected void onSelectionChanged(final int selStart, final int selEnd) {
        int deleteSpanStart = getDeleteSpanStart();
        // While the icon is present, any caret move other than to its start is snapped back. The
        // nested setSelection call re-enters this method with selStart equal to the icon start, so
        // the recursion stops there.
        if (deleteSpanStart != -1 && selStart != deleteSpanStart) {
            setSelection(deleteSpanStart);
        } else if (!TextUtils.isEmpty(getText()) && inputMode != InputMode.DEFAULT) {
            if (userEdited) {
                if (listener != null) {
                    listener.onTextEdited();
                }
            }
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        // Keeps the line count between 1 and maxLines. For example, maxLines 4 with 6 laid-out
        // lines gives 4, while 0 lines before layout gives 1.
        setLines(Math.max(1, Math.min(maxLines, getLineCount())));
        if (listener != null) {
            listener.onTextLayoutChanged();
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent event) {
        if (getDeleteSpanStart() != -1) {
            // With the icon present, ACTION_DOWN is consumed here and never reaches the base
            // class; the tap is resolved on ACTION_UP.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Shifts the touch point into text coordinates by removing padding and adding
                // scroll, then maps it to a line and a character offset.
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();

                x += getScrollX();
                y += getScrollY();

                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Only image spans at the touched offset matter. A tap on an image that is not the
                // delete icon falls through to the base handling.
                ImageSpan[] spans = getText().getSpans(off, off, ImageSpan.class);
                if (spans.length != 0) {
                    for (ImageSpan span : spans) {
                        if ("btn_emo_delete".equals(span.getSource())) {
                            int deleteSpanStart = getDeleteSpanStart();
                            // an emoticon image touching the delete icon is removed as a whole,
                            // otherwise the single character in front of the delete icon
                            ImageSpan emoticon = null;
                            // A query over an empty range at the icon start also returns spans
                            // ending there, which catches an emoticon image sitting just before
                            // the icon.
                            ImageSpan[] neighbours = getText().getSpans(deleteSpanStart, deleteSpanStart, ImageSpan.class);
                            for (ImageSpan neighbour : neighbours) {
                                if (!"btn_emo_delete".equals(neighbour.getSource())) {
                                    emoticon = neighbour;
                                    break;
                                }
                            }
                            if (emoticon != null) {
                                deleteSpanStart = getText().getSpanStart(emoticon);
                                int emoticonEnd = getText().getSpanEnd(emoticon);
                                getText().replace(deleteSpanStart, emoticonEnd, "");
                            } else if (deleteSpanStart != 0) {
                                getText().replace(deleteSpanStart - 1, deleteSpanStart, "");
                                deleteSpanStart--;
                            }
                            // When nothing is left in front of the icon, the icon is removed and
                            // the mode reset. Otherwise the caret goes back in front of the icon,
                            // which onSelectionChanged also enforces.
                            if (deleteSpanStart == 0) {
                                removeDeleteSpan();
                                setInputMode(InputMode.DEFAULT);
                            } else {
                                setSelection(deleteSpanStart);
                            }
                            return true;
                        }
                    }
                } else {
                    // A tap away from any image ends inserting: the icon is removed and the caret
                    // moves to the tapped offset. setSelection clamps that offset if removing the
                    // icon shortened the text.
                    removeDeleteSpan();
                    setInputMode(InputMode.DEFAULT);
                    setSelection(off);
                    if (listener != null) {
                        listener.onTextEdited();
                    }
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && getSelectionStart() == length() && listener != null) {
            listener.onTextEdited();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setSelection(final int index) {
        // Out-of-range indices are clamped to 0..length instead of being passed on; for example, 7
        // on a text of length 5 becomes 5.
        int newIndex = index;
        if (index < 0) {
            newIndex = 0;
        } else if (index > this.length()) {
            newIndex = length();
        }
        super.setSelection(newIndex);
    }

    public interface EditTextListener extends CustomEditText.MaxLengthCallback {
        // layout of edit text has changed, e.g. triggered from adding a new image or by a line break
        void onTextLayoutChanged();

        // called when the selection or a touch changes the edited text
        void onTextEdited();

        void onImageSent(Uri gifUri);

        /**
         * Called by onUriSelected after the URI has replaced the content.
         */
        void onImageInserted(Uri gifUri);
    }

    /**
     * Modes as int constants; setInputMode and getPlainText compare against DEFAULT and INSERTING.
     */
    private static final class InputMode {

        public static final int DEFAULT = 1;
        public static final int INSERTING = 2;

        /**
         * All possible values.
         */
        private static final int[] VALUES = new int[]{
                DEFAULT,
                INSERTING,
        };

        protected InputMode() {
        }
    }
}
