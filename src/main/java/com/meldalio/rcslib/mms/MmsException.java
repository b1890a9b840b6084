package com.meldalio.rcslib.mms;

/**
 * An MMS could not be stored, sent or downloaded; the reason tells which step failed.
 */
public class MmsException extends Exception {

    public enum Reason {
        /** The message could not be written to the device's MMS store. */
        SAVE_FAILED,
        /** No MMS network or no MMS access point is available. */
        APN_NOT_READY,
        /** The MMS center could not be reached or answered with an HTTP error. */
        HTTP_FAILED,
        /** The MMS center refused the message. */
        SEND_FAILED,
        /** The message could not be fetched from the MMS center. */
        RETRIEVE_FAILED
    }

    private final Reason reason;

    public MmsException(String message, Reason reason) {
        super(message);
        this.reason = reason;
    }

    public MmsException(Throwable cause, String message, Reason reason) {
        super(message, cause);
        this.reason = reason;
    }

    public final Reason getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return super.toString() + " [" + reason + "]";
    }
}
