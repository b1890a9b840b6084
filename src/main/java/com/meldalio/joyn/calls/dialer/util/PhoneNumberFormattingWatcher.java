package com.meldalio.joyn.calls.dialer.util;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.TtsSpan;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.brasavik.rcs.utils.PhoneUtils;
import com.meldalio.joyn.common.IntentLauncher;

import java.util.Locale;

/**
 * A formatting TextWatcher for phone numbers. Used with
 * {@link android.widget.TextView#addTextChangedListener(android.text.TextWatcher)}.
 * Based on libphonenumber's as-you-type formatter.
 */
public final class PhoneNumberFormattingWatcher implements TextWatcher {

    private AsYouTypeFormatter formatter;
    /**
     * Set while this watcher replaces the text itself, so the callbacks that replace triggers
     * return early.
     */
    private boolean selfChanging = false;
    /**
     * Set when an edit adds or removes a separator. Formatting then stays off until the field is
     * emptied.
     */
    private boolean pendingReset;

    /**
     * Creates a formatting TextWatcher for the default locale's country.
     */
    public PhoneNumberFormattingWatcher() {
        this(Locale.getDefault().getCountry());
    }

    /**
     * Creates a formatting TextWatcher for the specified country code.
     *
     * @param countryCode country code used for local-style formatting
     */
    public PhoneNumberFormattingWatcher(String countryCode) {
        // A null country code is rejected before the formatter is created.
        if (countryCode == null) throw new IllegalArgumentException();
        PhoneUtils.getPhoneNumberUtilInstance();
        formatter = PhoneUtils.getPhoneNumberUtilInstance().getAsYouTypeFormatter(countryCode);
    }

    /**
     * Feeds one digit to the formatter.
     * @param c a digit to format
     * @param nationalFormat true to also remember the cursor position at this digit
     */
    private String formatChar(char c, boolean nationalFormat) {
        return nationalFormat ? formatter.inputDigitAndRememberPosition(c) : formatter.inputDigit(c);
    }

    private static String extractDigits(final CharSequence number) {
        StringBuilder digits = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            // Each run of non-digits becomes one space, and the ends are trimmed. "(030) 123-45"
            // gives "030 123 45".
            digits.append(PhoneUtils.isISODigit(number.charAt(i)) ? number.charAt(i) : " ");
        }
        return digits.toString().replaceAll(" +", " ").trim();
    }

    /**
     * Resets this object to its initial state.
     */
    private void reset() {
        pendingReset = true;
        formatter.clear();
    }

    private static boolean containsSeparator(CharSequence charSequence, int start, int count) {
        // A count of 0 gives an empty loop and returns false.
        int end = start + count;

        // If there are any separators in the replacement string, a reset must be performed.
        for (int i = start; i < end; i++) {
            if (!PhoneUtils.isNonSeparator(charSequence.charAt(i))) {
                return true;
            }
        }

        // There were no separators
        return false;
    }

    @Override
    public final synchronized void afterTextChanged(Editable editable) {
        // While a reset is pending, every edit is left unformatted. The first time the text is
        // empty the flag clears, and the next edit is formatted again.
        if (pendingReset) {
            // A reset is pending; it ends once the text has been cleared.
            pendingReset = (editable.length() != 0);
            return;
        }

        if (selfChanging) {
            return;
        }

        // Index of the character just before the cursor.
        int afterCursorDelta = Selection.getSelectionEnd(editable) - 1;

        // Reset the formatter and feed it the whole string again.
        formatter.clear();

        // '\0' means no digit has been seen yet.
        char lastChar = '\0';
        int len = editable.length();
        String formattedString = null;
        boolean newCursorIsNationalString = false;
        // Each digit is fed one step late. The cursor flag set at index i therefore goes to the
        // last digit at or before the cursor. For "12 3" with the cursor after the space, the flag
        // goes to '2'.
        for (int i = 0; i < len; i++) {
            final char c = editable.charAt(i);
            if (PhoneUtils.isNonSeparator(c)) {
                if (lastChar != '\0') {
                    formattedString = formatChar(lastChar, newCursorIsNationalString);
                    newCursorIsNationalString = false;
                }
                lastChar = c;
            }
            if (i == afterCursorDelta) {
                newCursorIsNationalString = true;
            }
        }
        if (lastChar != '\0') {
            formattedString = formatChar(lastChar, newCursorIsNationalString);
        }

        if (formattedString != null) {
            // Read before replace, which changes the editable but not the formatter.
            final int newOffset = formatter.getRememberedPosition();

            // Replace the whole text with the formatted string.
            selfChanging = true;
            // Leaves the cursor where replace put it unless the editable holds exactly the
            // formatted string.
            editable.replace(0, editable.length(), formattedString, 0, formattedString.length());
            if (formattedString.equals(editable.toString())) {
                Selection.setSelection(editable, newOffset);
            }
            selfChanging = false;
        }

        final int len2 = editable.length();
        // TtsSpan exists only from API 21. The span covers the whole text and carries only the
        // digit groups. It is set on every change, even when nothing was formatted.
        if (!IntentLauncher.isBeforeLollipop()) {
            editable.setSpan(new TtsSpan.TelephoneBuilder()
                    .setNumberParts(extractDigits(editable.subSequence(0, len2)))
                    .build(), 0, len2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Edits made by this watcher, or made while a reset is pending, are not inspected.
        if (selfChanging || pendingReset) {
            return;
        }

        // If the text being replaced contains a separator, reset the formatter.
        if (count > 0 && containsSeparator(s, start, count)) {
            reset();
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (selfChanging || pendingReset) {
            return;
        }

        // If the inserted text contains a separator, reset the formatter.
        if (count > 0 && containsSeparator(s, start, count)) {
            reset();
        }
    }
}
