/*
 * Adds one received ICE candidate to a WebRTC client's peer connection when run, and logs the
 * candidate first.
 */
package com.calmetra.wmc.webaccess;

import org.webrtc.IceCandidate;

/**
 * A task responsible to add candidate to peer connection.
 */
final class AddIceCandidateTask implements Runnable
{
	final WebRtcClient connection;
	final IceCandidate candidate;

	AddIceCandidateTask(final WebRtcClient connection, final IceCandidate candidate)
	{
		this.connection = connection;
		this.candidate = candidate;
	}

	@Override
	public final void run()
	{
		connection.logger.debug("Web.WebRTCClient", "addIceCandidate: " + candidate.toString());
		// If there is no peer connection yet, or none any more, the candidate is logged but
		// dropped.
		if (connection.peerConnection != null)
			connection.peerConnection.addIceCandidate(candidate);
	}
}
