/*
 * Applies a tapped predefined subject by copying the TextView's text into subjectEditor and
 * submitting it; a tap on any other view is only logged.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.view.View;
import android.widget.TextView;

import timber.log.Timber;

final class SubjectOptionClickListener implements View.OnClickListener {
    final ContactProfileEnCallForm form;

    SubjectOptionClickListener(ContactProfileEnCallForm contactProfileEnCallForm) {
        form = contactProfileEnCallForm;
    }

    @Override
    public final void onClick(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            form.subjectEditor.setText(textView.getText());
            form.submitSubject();
        } else {
            // shouldn't happen
            Timber.d("Predefined subject option listener triggered when it shouldn't");
        }
    }
}
