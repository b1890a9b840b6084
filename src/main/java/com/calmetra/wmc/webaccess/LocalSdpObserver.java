/*
 * Reacts to the result of setting the local session description. Either failure reports the
 * connection as down through notifyConnectionState(false), and create success is only logged. Set
 * success sends the WebRTC answer with the owning task's transactionId and sessionDescription.
 */
package com.calmetra.wmc.webaccess;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * An observer to handle set local description.
 */
final class LocalSdpObserver implements SdpObserver
{
	final SetLocalDescriptionTask owner;

	LocalSdpObserver(final SetLocalDescriptionTask owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onCreateFailure(final String error)
	{
		owner.client.logger.debug("Web.WebRTCClient", "setLocalDescription onCreateFailure:".concat(String.valueOf(error)));
		owner.client.notifyConnectionState(false);
	}

	@Override
    public final void onCreateSuccess(final SessionDescription sessionDescription)
    {
        owner.client.logger.debug("Web.WebRTCClient", "setLocalDescription onCreateSuccess; sessionDescription=" + sessionDescription.description);
    }

	@Override
	public final void onSetFailure(final String error)
	{
		owner.client.logger.debug("Web.WebRTCClient", "setLocalDescription onSetFailure:".concat(String.valueOf(error)));
		owner.client.notifyConnectionState(false);
	}

	@Override
	public final void onSetSuccess()
	{
		owner.client.logger.debug("Web.WebRTCClient", "setLocalDescription onSetSuccess");
		// The answer goes out only after the local description has been set, so the peer never
		// receives an answer that this side has not applied.
		owner.client.sendWebRtcAnswer(owner.transactionId, owner.sessionDescription);
	}
}
