package com.meldalio.rcslib.utils.vcard;

/**
 * Thrown when there was an error loading or parsing VCard data.
 */
public final class VCardException extends RuntimeException {

    /**
     * Unchecked. The reader and VCardUtils wrap every parse failure in it.
     */
    public VCardException() {
        super();
    }

    public VCardException(String msg) {
        super(msg);
    }

    public VCardException(Throwable t) {
        super(t);
    }
}
