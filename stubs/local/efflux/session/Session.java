package local.efflux.session;

/**
 * Stand-in for the session type of the renamed RTP library (no registry serves it): what every RTP
 * session is, seen from a participant.
 */
public interface Session {
    String getId();
}
