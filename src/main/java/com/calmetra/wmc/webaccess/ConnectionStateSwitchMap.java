/*
 * Maps WebRTC enum constants to small case numbers through arrays indexed by ordinal. For data
 * channels, OPEN is 1 and CLOSED is 2. For ICE states, CONNECTED is 1, COMPLETED is 2,
 * DISCONNECTED is 3 and FAILED is 4. Every other constant stays 0.
 */
package com.calmetra.wmc.webaccess;

import org.webrtc.DataChannel;
import org.webrtc.PeerConnection;

/**
 * Ordinal lookup tables for switches over WebRTC data channel and ICE connection states.
 */
final class ConnectionStateSwitchMap
{
	static final int[] $SwitchMap$org$webrtc$DataChannel$State = new int[DataChannel.State.values().length];
	static final int[] $SwitchMap$org$webrtc$PeerConnection$IceConnectionState;

	static
	{
		// Each entry has its own try, so a constant missing from the loaded WebRTC library leaves
		// only that slot at 0 instead of failing class initialization.
		try
		{
			$SwitchMap$org$webrtc$DataChannel$State[DataChannel.State.OPEN.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$org$webrtc$DataChannel$State[DataChannel.State.CLOSED.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}

		$SwitchMap$org$webrtc$PeerConnection$IceConnectionState = new int[PeerConnection.IceConnectionState.values().length];
		try
		{
			$SwitchMap$org$webrtc$PeerConnection$IceConnectionState[PeerConnection.IceConnectionState.CONNECTED.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$org$webrtc$PeerConnection$IceConnectionState[PeerConnection.IceConnectionState.COMPLETED.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$org$webrtc$PeerConnection$IceConnectionState[PeerConnection.IceConnectionState.DISCONNECTED.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$org$webrtc$PeerConnection$IceConnectionState[PeerConnection.IceConnectionState.FAILED.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
