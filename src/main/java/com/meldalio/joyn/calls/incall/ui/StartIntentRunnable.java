/*
 * Starts the held intent from the presenter's context when run; the regular presenter's runnables
 * post it to defer or delay activity launches.
 */
package com.meldalio.joyn.calls.incall.ui;

import android.content.Intent;

final class StartIntentRunnable implements Runnable {

    final CallPresenterRegular presenter;
    final Intent intent;

    StartIntentRunnable(final CallPresenterRegular presenter, Intent intent) {
        this.presenter = presenter;
        this.intent = intent;
    }

    @Override
    public void run() {
        presenter.context.startActivity(intent);
    }

}
