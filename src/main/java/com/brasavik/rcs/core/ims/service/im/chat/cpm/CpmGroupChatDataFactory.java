/*
 * Builds the XML bodies exchanged for group chat data changes. Each public method fills a fresh
 * request or response document's package fields with an id and its operation, then returns that
 * document's serialized text. Requests pair a target (icon or subject) with an action (set or
 * delete), and responses carry a status code with optional text.
 */
package com.brasavik.rcs.core.ims.service.im.chat.cpm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * CPM Group Chat Data utility methods
 *
 */
public final class CpmGroupChatDataFactory {

    /**
     * Passes null text, so the serialized response holds only the response-code element.
     */
    public static String create200OKResponse(@NonNull String id) {
        return createResponse(id, 200, null);
    }

    public static String create403ForbiddenResponse(@NonNull String id) {
        return createResponse(id, 403, "Forbidden due to authorization reasons");
    }

    /**
     * Delete requests set neither icon nor subject, and the serialized request stops after the
     * action element, with no data element.
     */
    public static String createDeleteIconRequest(@NonNull String id) {
        CpmGroupChatDataRequestInfoDocument document = new CpmGroupChatDataRequestInfoDocument();
        document.id = id;
        document.target = CpmGroupChatDataRequestInfoDocument.Target.ICON;
        document.action = CpmGroupChatDataRequestInfoDocument.Action.DELETE;
        return document.toString();
    }

    public static String createDeleteSubjectRequest(@NonNull String id) {
        CpmGroupChatDataRequestInfoDocument document = new CpmGroupChatDataRequestInfoDocument();
        document.id = id;
        document.target = CpmGroupChatDataRequestInfoDocument.Target.SUBJECT;
        document.action = CpmGroupChatDataRequestInfoDocument.Action.DELETE;
        return document.toString();
    }

    /**
     * Shared by both response builders. A code of zero or less would make the document emit an
     * empty group-data element, but the callers here pass only 200 and 403.
     */
    private static String createResponse(@NonNull String id, int code, @Nullable String text) {
        CpmGroupChatDataResponseInfoDocument document = new CpmGroupChatDataResponseInfoDocument();
        document.id = id;
        document.code = code;
        document.text = text;
        return document.toString();
    }

    /**
     * The icon string goes through StringUtils.encodeXML on serialization and lands in
     * data/icon/file-info.
     */
    public static String createSetIconRequest(@NonNull String id, @NonNull String icon) {
        CpmGroupChatDataRequestInfoDocument document = new CpmGroupChatDataRequestInfoDocument();
        document.id = id;
        document.target = CpmGroupChatDataRequestInfoDocument.Target.ICON;
        document.action = CpmGroupChatDataRequestInfoDocument.Action.SET;
        document.icon = icon;
        return document.toString();
    }

    /**
     * For example, id "r1" and subject "Hi" give a request with target subject, action set and a
     * data/subject element holding the encoded "Hi".
     */
    public static String createSetSubjectRequest(@NonNull String id, @NonNull String subject) {
        CpmGroupChatDataRequestInfoDocument document = new CpmGroupChatDataRequestInfoDocument();
        document.id = id;
        document.target = CpmGroupChatDataRequestInfoDocument.Target.SUBJECT;
        document.action = CpmGroupChatDataRequestInfoDocument.Action.SET;
        document.subject = subject;
        return document.toString();
    }
}
