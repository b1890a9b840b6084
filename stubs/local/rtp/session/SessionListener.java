package local.rtp.session;

/**
 * Part of the stand-in for the renamed RTP/RTCP library (no registry serves it): the data listener
 * under the name the session's setSessionListener takes.
 */
public interface SessionListener extends RtpListener {
}
