/*
 * Builds the local participant, remote participant and RtpSession that RtpStream.open() wires
 * together; it keeps no state of its own.
 */
package com.brasavik.rcs.core.ims.protocol.rtp;

import kotlin.jvm.internal.Intrinsics;

import local.rtp.participant.LocalParticipant;
import local.rtp.participant.RemoteParticipant;
import local.rtp.session.RtpSession;

public final class RtpFactory {
    public final LocalParticipant createLocalParticipant(int port, int rtcpPort) {
        var participant = LocalParticipant.Companion.create(port, rtcpPort);
        // Every local participant gets the process-wide CNAME from RtpSettings, which falls back
        // to a default when none was set.
        participant.getSdes().setCname(RtpSettings.INSTANCE.getCNAME());
        return participant;
    }

    public final RemoteParticipant createRemoteParticipant(String remoteHost, int port, int rtcpPort) {
        Intrinsics.checkParameterIsNotNull(remoteHost, "remoteHost");
        // Only the host is null-checked; the port numbers are passed through unvalidated.
        return RemoteParticipant.Companion.create(remoteHost, port, rtcpPort);
    }

    public final RtpSession createRtpSession(String sessionId, int payloadType, int clockRate,
            LocalParticipant local, RemoteParticipant remote) {
        Intrinsics.checkParameterIsNotNull(sessionId, "sessionId");
        Intrinsics.checkParameterIsNotNull(local, "local");
        Intrinsics.checkParameterIsNotNull(remote, "remote");
        return new RtpSession(sessionId, payloadType, clockRate, local, remote);
    }
}
