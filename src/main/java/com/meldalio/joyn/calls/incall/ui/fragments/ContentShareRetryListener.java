/*
 * Connects a retry view's actions to the content share fragment it was built with; deleting closes
 * that fragment through closeFragment.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import com.meldalio.joyn.calls.incall.CallControlPresenter;
import com.meldalio.joyn.messaging.chat.ui.widget.RetryView;

final class ContentShareRetryListener implements RetryView.RetryListener {

    /**
     * The fragment whose presenter and closeFragment method the two actions use.
     */
    final InCallContentShareFragment fragment;

    ContentShareRetryListener(InCallContentShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRetry() {
        CallControlPresenter presenter = fragment.presenter;
    }

    @Override
    public void onDelete() {
        fragment.closeFragment();
    }
}
