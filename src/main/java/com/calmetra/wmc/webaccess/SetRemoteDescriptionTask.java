package com.calmetra.wmc.webaccess;

import org.webrtc.SessionDescription;

/**
 * A task that sets the peer connection's remote session description from an SDP offer.
 */
final class SetRemoteDescriptionTask implements Runnable
{
	final WebRtcClient connection;
	final String sdp;

	SetRemoteDescriptionTask(final WebRtcClient client, final String offerSdp)
	{
		this.connection = client;
		sdp = offerSdp;
	}

	@Override
	public final void run()
	{
		// With no peer connection the description is dropped and no observer callback runs. The
		// SDP is always typed as an OFFER.
		if (connection.peerConnection != null)
			connection.peerConnection.setRemoteDescription(new RemoteSdpObserver(this), new SessionDescription(SessionDescription.Type.OFFER, sdp));
	}
}
