/*
 * Turns one raw SDP line into a Field. Lines failing Field's validation give null, six known type
 * letters go to their own parsers, and any other letter becomes an Unsupported that keeps type and
 * value as text.
 */
package com.brasavik.rcs.core.ims.protocol.sdp.lib.fields;

import com.brasavik.rcs.utils.logger.Logger;

public final class FieldFactory {
    private final Logger logger = Logger.getLogger(FieldFactory.class.getName());

    public final Field create(String line) {
        // Callers must handle null here; a blank line or one like "s=" ends at this check.
        if (!Field.Companion.isValid(line)) {
            this.logger.debug("Invalid line, can't parse SDP field. Value:" + line);
            return null;
        }
        String type = Field.Companion.getType(line);
        String value = Field.Companion.getValue(line);
        switch (type) {
            case "v":
                return (Field) Version.Companion.parse(value);
            case "o":
                return (Field) Origin.Companion.parse(value);
            case "s":
                return (Field) new Name(value);
            case "c":
                return (Field) Connection.Companion.parse(value);
            case "b":
                return (Field) Bandwidth.Companion.parse(value);
            case "m":
                return (Field) Media.Companion.parse(value);
            default:
                break;
        }
        // Any letter not in the switch lands here, e.g. "a=sendrecv" becomes Unsupported("a",
        // "sendrecv").
        return (Field) new Unsupported(type, value);
    }
}
