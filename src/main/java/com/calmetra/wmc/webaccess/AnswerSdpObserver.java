/*
 * Handles the result of the createAnswer call made by CreateAnswerTask. On success, the generated
 * answer goes to a SetLocalDescriptionTask queued on the client's connectionMonitor. On either
 * failure callback, the manager is told the connection failed, unless this connect attempt has
 * already reported an outcome.
 */
package com.calmetra.wmc.webaccess;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

final class AnswerSdpObserver implements SdpObserver {
    final CreateAnswerTask task;

    AnswerSdpObserver(CreateAnswerTask task) {
        this.task = task;
    }

    @Override
    public final void onCreateFailure(String s) {
        task.client.logger.debug("Web.WebRTCClient", "createAnswer onCreateFailure: " + s);
        // ConnectTask2 resets stateNotified for each attempt, so this guard allows one report per
        // attempt.
        if (!task.client.stateNotified) {
            task.client.manager.notifyConnectionState(false);
            task.client.stateNotified = true;
        }
    }

    @Override
    public final void onCreateSuccess(SessionDescription sessionDescription) {
        task.client.logger.debug("Web.WebRTCClient", "createAnswer onCreateSuccess: " + sessionDescription.description);
        task.client.connectionMonitor.execute(new SetLocalDescriptionTask(task.client, task.transactionId, sessionDescription));
    }

    @Override
    public final void onSetFailure(String s) {
        task.client.logger.debug("Web.WebRTCClient", "createAnswer onSetFailure: " + s);
        if (!task.client.stateNotified) {
            task.client.manager.notifyConnectionState(false);
            task.client.stateNotified = true;
        }
    }

    @Override
    public final void onSetSuccess() {
        task.client.logger.debug("Web.WebRTCClient", "createAnswer onSetSuccess");
    }
}
