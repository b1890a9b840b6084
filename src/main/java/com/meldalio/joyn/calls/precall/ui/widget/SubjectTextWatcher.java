/*
 * Shows the predefined subject list only while the subject text is empty, checking again after
 * every edit.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

final class SubjectTextWatcher implements TextWatcher {
    final ContactProfileEnCallForm form;


    SubjectTextWatcher(ContactProfileEnCallForm contactProfileEnCallForm) {
        form = contactProfileEnCallForm;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Any character, even a single space, hides the list with GONE, which frees its layout
        // space; clearing the text brings the list back.
        if (TextUtils.isEmpty(editable.toString())) {
            form.predefinedSubjects.setVisibility(View.VISIBLE);
        } else {
            form.predefinedSubjects.setVisibility(View.GONE);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
