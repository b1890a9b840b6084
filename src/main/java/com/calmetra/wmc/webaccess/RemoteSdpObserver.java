/*
 * Reacts to the result of setting the remote offer on the peer connection. Both failure callbacks
 * log the error and report the connection as down through notifyConnectionState(false); both
 * success callbacks only log.
 */
package com.calmetra.wmc.webaccess;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * An observer to handle set remote description.
 */
final class RemoteSdpObserver  implements SdpObserver
{
	final SetRemoteDescriptionTask task;

	RemoteSdpObserver(final SetRemoteDescriptionTask task)
	{
		this.task = task;
	}

	@Override
	public final void onCreateFailure(final String error)
	{
		task.connection.logger.debug("Web.WebRTCClient", "setRemoteDescription onCreateFailure:".concat(String.valueOf(error)));
		task.connection.notifyConnectionState(false);
	}

	@Override
	public final void onCreateSuccess(final SessionDescription sessionDescription)
	{
		task.connection.logger.debug("Web.WebRTCClient", "setRemoteDescription onCreateSuccess; sessionDescription=" + sessionDescription.description);
	}

	@Override
	public final void onSetFailure(final String error)
	{
		task.connection.logger.debug("Web.WebRTCClient", "setRemoteDescription onSetFailure:".concat(String.valueOf(error)));
		task.connection.notifyConnectionState(false);
	}

	@Override
	public final void onSetSuccess()
	{
		// Unlike LocalSdpObserver, success here sends nothing and only logs.
		task.connection.logger.debug("Web.WebRTCClient", "setRemoteDescription onSetSuccess");
	}
}
