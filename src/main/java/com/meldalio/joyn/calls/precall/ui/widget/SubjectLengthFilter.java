/*
 * Caps the subject at 60 characters and shows a toast whenever input is cut.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.meldalio.joyn.R;

final class SubjectLengthFilter extends InputFilter.LengthFilter {
    final ContactProfileEnCallForm form;
    private static final int MAX_SUBJECT_LENGTH = 60;

    SubjectLengthFilter(ContactProfileEnCallForm contactProfileEnCallForm) {
        super(MAX_SUBJECT_LENGTH);
        form = contactProfileEnCallForm;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // LengthFilter returns null when the edit fits, otherwise the part that fits: inserting 5
        // characters into 58 returns the first 2, and into 60 returns an empty string.
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);

        if (result != null) {
            // The previous toast is cancelled, so quick over-limit edits replace it instead of
            // queueing.
            if (form.toast != null) {
                form.toast.cancel();
            }

            form.toast = Toast.makeText(form.getContext(),
                    form.getContext().getString(R.string.precall_subject_length_exceeded, MAX_SUBJECT_LENGTH), Toast.LENGTH_SHORT);
            form.toast.show();
        }

        return result;
     }
}
