/*
 * Finishes the ConvergentMessagingIntegrationActivity reached through the receiver that posted
 * this runnable with a delay.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

final class FinishActivityRunnable implements Runnable {
    final ConvergentMessagingReceiver receiver;

    FinishActivityRunnable(ConvergentMessagingReceiver convergentMessagingReceiver) {
        this.receiver = convergentMessagingReceiver;
    }

    @Override
    public final void run() {
        this.receiver.activity.finish();
    }
}
