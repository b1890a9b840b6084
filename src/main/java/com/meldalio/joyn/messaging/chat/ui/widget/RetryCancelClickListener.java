/*
 * Click handler for the delete button. It passes its RetryView to the static
 * RetryView.performDelete, whichever view was clicked.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;

/**
 * Обработчик действия по нажатию на кнопку "Отмена".
 */
final class RetryCancelClickListener implements View.OnClickListener {

    final RetryView retryView;

    RetryCancelClickListener(RetryView parent) {
        retryView = parent;
    }

    @Override
    public void onClick(View view) {
        RetryView.performDelete(retryView);
    }
}
