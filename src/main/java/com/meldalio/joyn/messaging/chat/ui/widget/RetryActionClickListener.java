/*
 * Click handler for the retry button. It passes its RetryView to the static
 * RetryView.performRetry, whichever view was clicked.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;

/**
 * Обработчик действия по нажатию на кнопку "Повторить".
 */
final class RetryActionClickListener implements View.OnClickListener {

    final RetryView retryView;

    RetryActionClickListener(RetryView parent) {
        retryView = parent;
    }

    @Override
    public void onClick(View view) {
        RetryView.performRetry(retryView);
    }
}
