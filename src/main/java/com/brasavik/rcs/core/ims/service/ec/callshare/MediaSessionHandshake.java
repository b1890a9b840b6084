package com.brasavik.rcs.core.ims.service.ec.callshare;

import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Actions;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Version;
import com.brasavik.rcs.utils.PeriodicRefresher;
import com.brasavik.rcs.utils.logger.Logger;

/**
 * The Handshake for the {@link CallShareDrawingSession}.
 *
 */
public interface MediaSessionHandshake {
  /**
   * Listener when the operation in Handshake finished.
   */
  interface HandshakeListener {
    /**
     * Fail to complete the operation in Handshake.
     */
    void handshakeFailed();

    /**
     * Initiation in Handshake completed.
     *
     * @param version The version.
     */
    void handshakeInitiationCompleted(Version version);

    /**
     * Termination in Handshake completed.
     */
    void handshakeTerminationCompleted();
  }

  /**
   * Is the {@link CallShareDrawingSession} fully authorized or not. In CPE
   * (Pre-Crane), always true. In CPR (Crane), hanshake need to be finished.
   *
   * @return True or false.
   */
  boolean isAuthorized();

  /**
   * Is in handshaking or not. In CPE (Pre-Crane), always true.
   *
   * @return True or false.
   */
  boolean isHandshaking();

  /**
   * Callback when <code>Close</code> is successfully sent.
   */
  void handleCloseSent();

  /**
   * Callback when the closing went wrong.
   */
  void handleClosureFailure();

  /**
   * Callback when <code>Version</code> that sent to initiate the handshake
   * is successfully sent.
   */
  void handleVersionSent();

  /**
   * Process the remote actions.
   *
   * @param acts The remote actions.
   */
  void processActions(Actions acts);

  /**
   * Start the Handshake to initiate the {@link CallShareDrawingSession}.
   *
   * @param version The local version used for the Handshake.
   */
  void start(Version version);

  /**
   * Stop the Handshake. In CPE (Pre-Crane) this is no-operation.
   */
  void stop();

  /**
   * Handshake state machine for the CPR side. Direction 0 sends the local version and waits for
   * the remote one. Any other direction waits for the remote version, replies with the local one,
   * and takes the next remote actions as confirmation.
   */
  class CprMediaSessionHandshake extends PreCraneMediaSessionHandshake {
    /**
     * The timer for closing the session if not successful in a predefined time
     * period.
     */
    private ClosureTimeout closureTimeout;

    /**
     * Local Version for the Handshake.
     */
    private Version localVersion;

    /**
     * Remote Version for the Handshake.
     */
    private Version remoteVersion;

    /**
     * The status of handshake.
     */
    HandshakeStatus handshakeStatus = HandshakeStatus.NOT_HANDSHAKING;

    /**
     * Constructor for CPR (Crane).
     *
     * @param session   The holder of the Handshake.
     * @param listener  The Handshake listener.
     */
    CprMediaSessionHandshake(CallShareDrawingSession session,
            HandshakeListener listener) {
      super(session, listener);
    }

    /**
     * If it is not authorized yet, the initiation is marked as done and the
     * listener is notified.
     *
     * @param version The Version that confirms this initiation in the
     *                Handshake.
     */
    private void updateInitiationStateAsCompleted(Version version) {
      // Both handleVersionSent and processActions can reach this, so the FINISHED check makes sure
      // the listener is notified at most once.
      if (!isAuthorized()) {
        handshakeStatus = HandshakeStatus.FINISHED;
        handshakeListener.handshakeInitiationCompleted(version);
      }
    }

    @Override
    public void handleCloseSent() {
      // Stop any running closure timer first so that at most one is ever active.
      if (closureTimeout != null) {
        closureTimeout.stopTimer();
      }

      // The timer is restarted only while waiting for the remote close. If it expires,
      // processActions(null) ends the session.
      if (handshakeStatus == HandshakeStatus.NEED_CLOSE) {
        closureTimeout = new ClosureTimeout();
        closureTimeout.startTimer(10);
      }
    }

    @Override
    public void handleVersionSent() {
      // The remote version can arrive before or after this send confirmation. Either order ends in
      // completion, and the guard in updateInitiationStateAsCompleted stops a second notification.
      if (remoteVersion != null) {
        logger.debug("Valid handshake initiation response from " +
                "remote previously received. Handshake finished!");

        updateInitiationStateAsCompleted(remoteVersion);
      } else {
        logger.debug("Handshake <version> has sent successfully! Continuing " +
                "waiting for a valid response from remote.");
      }
    }

    @Override
    public boolean isAuthorized() {
      return handshakeStatus == HandshakeStatus.FINISHED;
    }

    @Override
    public boolean isHandshaking() {
      return handshakeStatus != HandshakeStatus.NOT_HANDSHAKING &&
              handshakeStatus != HandshakeStatus.ABORTED;
    }

    @Override
    public void processActions(Actions acts) {
      // Any incoming actions, or the null passed in by the timeout, cancel the pending closure
      // timer.
      if (closureTimeout != null) {
        closureTimeout.stopTimer();
        closureTimeout = null;
      }

      // While NEED_SEND_CONFIRMATION, any remote actions count as the confirmation. Completion
      // happens before the close check below.
      if (handshakeStatus == HandshakeStatus.FINISHED ||
              handshakeStatus == HandshakeStatus.NEED_SEND_CONFIRMATION) {
        if (handshakeStatus == HandshakeStatus.NEED_SEND_CONFIRMATION) {
          logger.debug("Implicit handshake confirmation by remote.");

          updateInitiationStateAsCompleted(remoteVersion);
        }

        // Null actions come from the closure timeout: send close and wait for the remote close. A
        // remote close instead goes straight to ABORTED, since replying with close ends the
        // exchange.
        if (acts == null || acts.hasClose()) {
          HandshakeStatus status;
          if (acts != null) {
            status = HandshakeStatus.ABORTED;
            logger.debug("Received handshake termination request from " +
                    "remote. Responding with <close>.");
          } else {
            logger.debug("Received no actions to handshake. Sending <close>.");
            status = HandshakeStatus.NEED_CLOSE;
          }

          handshakeStatus = status;
          session.sendClose();
        }
      } else if (handshakeStatus == HandshakeStatus.NEED_CLOSE) {
        // Only a remote close counts as an orderly termination. Anything else, including the
        // timeout's null, re-sends close and reports failure.
        if (acts != null && acts.hasClose()) {
          logger.debug("Received valid response to handshake " +
                  "termination from remote.");

          handshakeStatus = HandshakeStatus.ABORTED;
          handshakeListener.handshakeTerminationCompleted();
        } else {
          logger.debug("Response to handshake termination from remote " +
                  "doesn't contains <close>. Aborting session after re-send " +
                  "<close>.");

          session.sendClose();
          handshakeStatus = HandshakeStatus.ABORTED;
          handshakeListener.handshakeFailed();
        }
      } else if (handshakeStatus == HandshakeStatus.NEED_VERSION_RESPONSE) {
        if (acts != null && acts.hasClose()) {
          logger.debug("Received handshake initiation response from remote" +
                  " with <close>. Responding with <close>.");

          session.sendClose();
          handshakeStatus = HandshakeStatus.ABORTED;
        } else if (acts != null && acts.getVersion() != null) {
          // Stored so that handleVersionSent can also complete the handshake if its callback runs
          // after this.
          remoteVersion = acts.getVersion();
          logger.debug("Received an valid handshake initiation response %s " +
                  "from remote. Handshake finished!", remoteVersion);

          updateInitiationStateAsCompleted(remoteVersion);
        } else {
          logger.debug("Received an invalid handshake initiation response " +
                  "from remote. Responding with <close>.");

          session.sendClose();
          handshakeStatus = HandshakeStatus.NEED_CLOSE;
        }
      } else if (handshakeStatus == HandshakeStatus.NEED_VERSION_REQUEST) {
        if (acts != null && acts.getVersion() != null) {
          remoteVersion = acts.getVersion();
          logger.debug("Received an valid handshake initiation request %s " +
                  "from remote.", remoteVersion);

          // The local version set in start is the reply. The handshake only completes once further
          // remote actions arrive.
          session.sendMediaSessionActions(localVersion);
          handshakeStatus = HandshakeStatus.NEED_SEND_CONFIRMATION;
        } else {
          logger.debug("Received an invalid handshake initiation request " +
                  "from remote. Responding with <close>.");

          session.sendClose();
          handshakeStatus = HandshakeStatus.NEED_CLOSE;
        }
      } else if (handshakeStatus == HandshakeStatus.NOT_HANDSHAKING &&
              acts != null && acts.getVersion() != null) {
        logger.warn("Received a remote handshake %s while not handshaking!",
                acts.getVersion());
      } else {
        logger.debug("Invalid handshake status: " + handshakeStatus);
      }
    }

    @Override
    public void start(Version version) {
      // Start is accepted only once, from NOT_HANDSHAKING. Later calls only log.
      if (handshakeStatus == HandshakeStatus.NOT_HANDSHAKING) {
        localVersion = version;
        if (session.getSessionDirection() == 0) {
          // The parent start sends the local version, so only the direction 0 side sends first.
          super.start(version);

          handshakeStatus = HandshakeStatus.NEED_VERSION_RESPONSE;
        } else {
          handshakeStatus = HandshakeStatus.NEED_VERSION_REQUEST;
        }
      } else if (handshakeStatus == HandshakeStatus.FINISHED) {
        logger.debug("Handshake skipped!");
      } else {
        logger.debug("Not possible start handshake: %s", handshakeStatus);
      }
    }

    @Override
    public void stop() {
      // Stop sends nothing by itself. It only moves the state to NEED_CLOSE, so a later remote
      // close completes termination.
      if (isHandshaking()) {
        if (handshakeStatus != HandshakeStatus.NEED_CLOSE) {
          logger.debug("Stopping handshake! Waiting for <close> from remote.");
          handshakeStatus = HandshakeStatus.NEED_CLOSE;
        } else {
          logger.debug("Stopping handshake after <close> retry.");
        }
      } else if (handshakeStatus == HandshakeStatus.ABORTED) {
        logger.debug("Handshake already aborted!");
      } else {
        logger.debug("Not possible to stop handshake: %s", handshakeStatus);
      }
    }

    /**
     * On expiry it feeds null into processActions, which re-sends close, aborts and reports
     * failure when the state is NEED_CLOSE.
     */
    private class ClosureTimeout extends PeriodicRefresher {

      @Override
      public void periodicProcessing() {
        getLogger().debug("Handshake closure timeout!");
        CprMediaSessionHandshake.this.processActions(null);
      }
    }
  }

  /**
   * No handshake exchange at all: always authorized, close callbacks go straight to the listener,
   * and a remote close aborts the session.
   */
  class PreCraneMediaSessionHandshake implements MediaSessionHandshake {
    /**
     * Logger.
     */
    final Logger logger = Logger.getLogger(getClass().getSimpleName());

    /**
     * The holder of the Handshake.
     */
    CallShareDrawingSession session;

    /**
     * The Handshake listener.
     */
    HandshakeListener handshakeListener;

    /**
     * Constructor for Pre-Crane.
     *
     * @param session   The holder of the Handshake.
     * @param listener  The Handshake listener.
     */
    public PreCraneMediaSessionHandshake(CallShareDrawingSession session,
            HandshakeListener listener) {
      this.session = session;
      this.handshakeListener = listener;
    }

    // In CPE, Handshaking not available so end the operation directly.

    @Override
    public void handleCloseSent() {
      handshakeListener.handshakeTerminationCompleted();
    }

    @Override
    public void handleClosureFailure() {
      handshakeListener.handshakeFailed();
    }

    @Override
    public void handleVersionSent() {

    }

    @Override
    public boolean isAuthorized() {
      return true;
    }

    @Override
    public boolean isHandshaking() {
      return true;
    }

    @Override
    public void processActions(Actions acts) {
      if (acts != null && acts.hasClose()) {
        // Only a close action is acted on; every other action and null are ignored.
        session.abortSession(ImsServiceSession.TERMINATION_BY_SYSTEM);
      }
    }

    @Override
    public void start(Version version) {
      logger.debug("Sending %s.", version);

      session.sendMediaSessionActions(version);
      logger.debug("Handshake started! Waiting for <version> from remote.");
    }

    @Override
    public void stop() {

    }
  }

  /**
   * Possible status of the handshake.
   */
  enum HandshakeStatus {
    /**
     * The Handshake is not invoked yet.
     */
    NOT_HANDSHAKING,

    /**
     * Awaiting for the other party for a Handshake request.
     */
    NEED_VERSION_REQUEST,

    /**
     * Awaiting for the other party for a Handshake response.
     */
    NEED_VERSION_RESPONSE,

    /**
     * The local version has been sent in response to the Handshake request,
     * awaiting confirmation from the other end.
     */
    NEED_SEND_CONFIRMATION,

    /**
     * The {@link CallShareDrawingSession} is about to close, and awaiting for
     * the other participant of the Handshake.
     */
    NEED_CLOSE,

    /**
     * The Handshake is completed and the {@link CallShareDrawingSession} is
     * ready to share the data.
     */
    FINISHED,

    /**
     * The {@link CallShareDrawingSession} is closed.
     */
    ABORTED
  }
}
