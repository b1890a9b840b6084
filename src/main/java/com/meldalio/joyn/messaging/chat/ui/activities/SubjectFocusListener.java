/*
 * Swaps the subject underline between its selected and unselected drawables as the subject field
 * gains or loses focus.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;
import android.widget.ImageView;

import com.meldalio.joyn.R;

final class SubjectFocusListener implements View.OnFocusChangeListener {
    final GroupChatDetailsActivity activity;

    SubjectFocusListener(GroupChatDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        int drawable = hasFocus ?  R.drawable.group_chat_underline_selected :
                R.drawable.group_chat_underline_unselected;
        // The underline view is looked up through the activity's view cache on each focus change.
        ImageView subjectUnderline = (ImageView) this.activity.findCachedView(com.meldalio.joyn.ResourceIds.ViewIds.subjectUnderline);

        subjectUnderline.setImageResource(drawable);
    }
}
