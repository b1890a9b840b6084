/*
 * On any editor action from the subject field, hands that field and the focusCatcher button to
 * ViewUtils.hideKeyboardAndFocus. It then pushes the typed subject to the view model.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meldalio.joyn.messaging.chat.ui.models.GroupChatDetailsViewModel;
import com.meldalio.rcslib.utils.ViewUtils;

import kotlin.jvm.internal.Intrinsics;

final class SubjectEditorActionListener implements TextView.OnEditorActionListener {
    final GroupChatDetailsActivity activity;

    SubjectEditorActionListener(GroupChatDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        ViewUtils.hideKeyboardAndFocus((EditText) this.activity.findCachedView(com.meldalio.joyn.ResourceIds.ViewIds.subjectEditText),
                (Button) this.activity.findCachedView(com.meldalio.joyn.ResourceIds.ViewIds.focusCatcher));
        // The text is read after the keyboard call. actionId and keyEvent are ignored, so Done,
        // Enter or any other action all save.
        GroupChatDetailsViewModel viewModel = GroupChatDetailsActivity.getViewModel(this.activity);
        EditText subjectEditText = (EditText) this.activity.findCachedView(com.meldalio.joyn.ResourceIds.ViewIds.subjectEditText);
        Intrinsics.checkExpressionValueIsNotNull(subjectEditText, "subjectEditText");
        viewModel.setSubject(subjectEditText.getText().toString());
        // Returning true consumes the action, so the default editor handling does not also run.
        return true;
    }
}
