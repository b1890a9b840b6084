/*
 * Keeps the top padding of the attachments container in step with the subject text. After each
 * layout of the subject view it applies the two-line padding dimension when the subject spans more
 * than one line, and the one-line dimension otherwise. The left, right and bottom paddings are
 * kept.
 */
package com.meldalio.joyn.calls.precall.ui.fragments;

import android.view.View;

import com.meldalio.joyn.R;

final class AttachmentsPaddingListener implements View.OnLayoutChangeListener {

    private final PreCallFragment fragment;

    AttachmentsPaddingListener(PreCallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A line count of 0, as for an empty or not yet laid out subject, gets the one-line
        // padding.
        int paddingDimension = fragment.subject.getLineCount() > 1 ?
                fragment.getResources().getDimensionPixelSize(R.dimen.precall_fragment_two_lines_padding) :
                fragment.getResources().getDimensionPixelSize(R.dimen.precall_fragment_one_lines_padding);
        fragment.attachmentsContainer.setPadding(
                fragment.attachmentsContainer.getPaddingLeft(),
                paddingDimension,
                fragment.attachmentsContainer.getPaddingRight(),
                fragment.attachmentsContainer.getPaddingBottom());
    }
}
