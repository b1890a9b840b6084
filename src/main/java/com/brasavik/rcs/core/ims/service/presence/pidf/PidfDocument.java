package com.brasavik.rcs.core.ims.service.presence.pidf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PIDF document (RFC 3863): the presence of one entity
 */
public class PidfDocument {

    private static final Pattern ENTITY = Pattern.compile("<(?:\\w+:)?presence\\b[^>]*\\bentity\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern BASIC = Pattern.compile("<(?:\\w+:)?basic>\\s*([^<\\s]+)\\s*<");

    /**
     * Entity (presentity URI)
     */
    private final String entity;

    /**
     * Basic status of the first tuple (open or closed), or null
     */
    private final String basicStatus;

    /**
     * Constructor
     *
     * @param entity Entity
     * @param basicStatus Basic status
     */
    public PidfDocument(String entity, String basicStatus) {
        this.entity = entity;
        this.basicStatus = basicStatus;
    }

    /**
     * Parses a PIDF document
     *
     * @param xml Document
     * @return Document, or null when it is not a PIDF presence document
     */
    public static PidfDocument parse(String xml) {
        if (xml == null) {
            return null;
        }
        Matcher entity = ENTITY.matcher(xml);
        if (!entity.find()) {
            return null;
        }
        Matcher basic = BASIC.matcher(xml);
        return new PidfDocument(entity.group(1), basic.find() ? basic.group(1) : null);
    }

    public String getEntity() {
        return entity;
    }

    public String getBasicStatus() {
        return basicStatus;
    }
}
