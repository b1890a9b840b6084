/*
 * Static helpers that read and write the group chat content provider through a ContentResolver,
 * with every URI built from the shared AUTHORITY. Contact manages per-chat participant event rows,
 * Id maps a contribution id to a conversation id, and Info stores a subject and an icon per
 * contribution id. Contact filters travel as URI query parameters that the provider turns into
 * escaped SQL conditions, while Id and Info pass ordinary selections with bound arguments.
 * Rejoinable chats come from a fixed query that the provider serves under the rejoinable path.
 */
package com.brasavik.rcs.provider.messaging;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.provider.settings.OemCustomization;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class GroupChat {

    /**
     * Authority for groupchat provider
     */
    public static final String AUTHORITY = OemCustomization.customizeString("com.brasavik.rcs.messaging.groupchat");

    private static Logger logger = Logger.getLogger(GroupChat.class.getName());

    /**
     * Sends a delete to the contacts URI with no selection and no query parameters, so every
     * contact event row goes; Id and Info rows are left in place.
     */
    public static int clearAllHistory(ContentResolver cr) {
		return Contact.clearAllHistory(cr);
    }

    /**
     * First removes the Id row whose contribution id equals chatId, then the chat's contact rows;
     * the returned count covers only the contact rows.
     */
    public static int deleteGroupChat(ContentResolver cr, String chatId) {
        Id.delete(cr, chatId);

        return Contact.deleteGroupChat(cr, chatId);
    }

    public static Set<String> getRejoinableChats(ContentResolver cr) {
        Set<String> result = new HashSet<String>();

        // The provider answers this path with a fixed query whose first column is chat_id, which
        // is why column 0 is read below.
        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + "rejoinable");
        Cursor c = cr.query(uri, null, null, null, null);
        try {
            while (c.moveToNext()) {
                String chatId = c.getString(0);
                // A chat id seen twice is kept once by the set.
                result.add(chatId);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Group Chat contacts column definition
     */
    public static final class Contact {
        /**
         * Chat ID
         */
        public static final String CHAT_ID = "chat_id";

        /**
         * Contact
         */
        public static final String CONTACT = "contact";

        /**
         * Event
         */
        public static final String EVENT = "event";

        /**
         * Content URI for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "contacts");

        /**
         * Table name
         */
        public static final String TABLE = "groupchat_contacts";

        /**
         * The chat id is sent as a query parameter, not as a selection, and the provider's delete
         * adds the chat_id condition from it. An empty chatId yields "chat_id=" in the URI, the
         * provider adds no condition, and every contact row is deleted.
         */
        public static int deleteGroupChat(ContentResolver cr, String chatId) {
            Uri uri = CONTENT_URI.buildUpon().appendQueryParameter(Contact.CHAT_ID, chatId).build();
            return cr.delete(uri, null, null);
        }

        public static int clearAllHistory(ContentResolver cr) {
            return cr.delete(CONTENT_URI, null, null);
        }

        /**
         * Pairs are read by position, so the projection order CONTACT, EVENT must match
         * getString(0) and getInt(1); the list follows the order of the provider's cursor.
         */
        public static List<Pair<String, Integer>> getGroupChatContactsEvents(ContentResolver cr, String chatId) {
            List<Pair<String, Integer>> result = new ArrayList<>();

            Uri uri = CONTENT_URI.buildUpon().appendQueryParameter(Contact.CHAT_ID, chatId).build();
            Cursor c = cr.query(uri, new String[]{CONTACT, EVENT}, null, null, null);
            try {
                while (c.moveToNext()) {
                    String contact = c.getString(0);
                    int event = c.getInt(1);
                    result.add(new Pair<>(contact, event));
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }

        /**
         * Stores one contact's event for a chat; an empty chat id or contact is logged and the
         * call does nothing.
         */
        public static void handleEvent(ContentResolver cr, String chatId, String contact, int event) {
            if (StringUtils.isEmpty(chatId)) {
                logger.warn("Fail on handle event. Chat id is invalid or empty.");
                return;
            }

            if (StringUtils.isEmpty(contact)) {
                logger.warn("Fail on handle event. Contact is invalid or empty.");
                return;
            }
            // Rows hold the number that SipUtils.extractNumberFromUri returns, not the raw contact
            // URI, so lookups must use the same form.
            contact = SipUtils.extractNumberFromUri(contact);

            ContentValues cv = new ContentValues();
            cv.put(EVENT, event);

            // The provider's insert matches only the URI path and stores cv as given, so chat id
            // and contact are also put into the values below. It inserts with CONFLICT_REPLACE, so
            // a row that breaks a uniqueness constraint of the table replaces the conflicting row.
            Uri uri = CONTENT_URI.buildUpon()
                    .appendQueryParameter(CHAT_ID, chatId)
                    .appendQueryParameter(CONTACT, contact)
                    .build();
            cv.put(CHAT_ID, chatId);
            cv.put(CONTACT, contact);
            // The returned URI is not checked; a failed insert is only logged by the provider.
            cr.insert(uri, cv);
        }

        /**
         * Applies the same event to every contact of the list with one insert each, so each row
         * gets its own change notification; an empty contact is skipped by the single-contact
         * overload.
         */
        public static void handleEvent(ContentResolver cr, String chatId, List<String> contacts, int event) {
            if (StringUtils.isEmpty(chatId)) {
                logger.warn("Fail on handle event. Chat id is invalid or empty.");
                return;
            }
            if (contacts == null || contacts.isEmpty()) {
                logger.warn("Fail on handle event. List of contacts are invalid or empty.");
                return;
            }
            for (String contact : contacts) {
                handleEvent(cr, chatId, contact, event);
            }
        }

        /**
         * Batch form in which each contact carries its own event; all rows go in one bulkInsert,
         * which the provider runs in a single transaction.
         */
        public static void insertEvents(ContentResolver cr, String chatId, List<Pair<String, Integer>> contacts) {
            if (StringUtils.isEmpty(chatId)) {
                logger.warn("Fail on handle event. Chat id is invalid or empty.");
                return;
            }
            if (contacts == null || contacts.isEmpty()) {
                logger.warn("Fail on handle event. List of contacts are invalid or empty.");
                return;
            }

            // The array keeps the list order, and each contact is reduced with
            // extractNumberFromUri as in handleEvent.
            ContentValues[] array = new ContentValues[contacts.size()];
            for (int i = 0; i < contacts.size(); ++i) {
                ContentValues cv = new ContentValues();
                Pair<String, Integer> contactEvent = contacts.get(i);

                String number = SipUtils.extractNumberFromUri(contactEvent.first);
                cv.put(CHAT_ID, chatId);
                cv.put(CONTACT, number);
                cv.put(EVENT, contactEvent.second);
                array[i] = cv;
            }

            cr.bulkInsert(CONTENT_URI, array);
        }
    }


    /**
     * Maps a contribution id to a conversation id in the ids table; every method keys rows on
     * CONTRIBUTION_ID with a bound selection argument.
     */
    public static final class Id {
        /**
         * ContentURI for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "ids");

        /**
         * Table name
         */
        public static final String TABLE = "groupchat_ids";

        /**
         * Contribution identifier. This is the "consumer side" Id for group chat session without shared chat id.
         */
        public interface Columns {
            String CONTRIBUTION_ID = "contribution_id";

            /**
             * Chat identifier. This is the "server side" Id for group chat.
             */
            String CONVERSATION_ID = "conversation_id";
        }

        public static int delete(@NonNull ContentResolver cr, @NonNull String contributionId) {
            return cr.delete(CONTENT_URI, Columns.CONTRIBUTION_ID + " = ?", new String[]{contributionId});
        }

        /**
         * Returns true when the provider hands back a row URI; the provider returns null for a row
         * id of zero or less. Both ids may be null.
         */
        public static boolean insert(@NonNull ContentResolver cr, @Nullable String contributionId, @Nullable String conversationId) {
            ContentValues values = new ContentValues();
            values.put(Columns.CONTRIBUTION_ID, contributionId);
            values.put(Columns.CONVERSATION_ID, conversationId);
            return cr.insert(CONTENT_URI, values) != null;
        }

        /**
         * All columns are returned, and the caller owns the cursor and must close it.
         */
        public static Cursor query(@NonNull ContentResolver cr, @NonNull String contributionId) {
            return cr.query(CONTENT_URI, null, Columns.CONTRIBUTION_ID + " = ?", new String[]{contributionId}, null);
        }

        /**
         * Changes only the conversation id of existing rows; when no row has this contribution id
         * it returns false and adds no row.
         */
        public static boolean update(@NonNull ContentResolver cr, @NonNull String contributionId, @Nullable String conversationId) {
            ContentValues values = new ContentValues();
            values.put(Columns.CONVERSATION_ID, conversationId);
            return cr.update(CONTENT_URI, values, Columns.CONTRIBUTION_ID + " = ?", new String[]{contributionId}) > 0;
        }
    }

    /**
     * Subject and icon for one contribution id share a single row; Icon and Subject each write one
     * column of it and create the row when it is absent.
     */
    public static final class Info {
        /**
         * Table name
         */
        public static final String TABLE = "groupchat_info";

        /**
         * GroupChat info common data
         */
        public interface Columns {
            String CONTRIBUTION_ID = "contribution_id";

            String SUBJECT = "subject";

            String ICON = "icon";
        }

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "info");

        public static int delete(@NonNull ContentResolver cr, @NonNull String contributionId) {
            return cr.delete(CONTENT_URI, Columns.CONTRIBUTION_ID + " = ?", new String[]{contributionId});
        }

        public static Cursor query(@NonNull ContentResolver cr, @NonNull String contributionId) {
            return cr.query(CONTENT_URI, null, Columns.CONTRIBUTION_ID + " = ?", new String[]{contributionId}, null);
        }

        public static final class Icon {
            /**
             * Clears the icon by writing an empty string instead of deleting the row, so the
             * subject is kept; returns false when no row exists for the id.
             */
            public static boolean delete(@NonNull ContentResolver cr, @NonNull String contributionId) {
                ContentValues cv = new ContentValues();
                cv.put(Columns.ICON, "");
                return cr.update(CONTENT_URI, cv, Columns.CONTRIBUTION_ID + " = ?", new String[]{contributionId}) > 0;
            }

            /**
             * Update first, insert only when nothing was updated. Example: the first call for id X
             * updates 0 rows and inserts (X, icon) with no subject; a later call updates that row
             * and returns true without inserting.
             */
            public static boolean insert(@NonNull ContentResolver cr, @NonNull String contributionId, @NonNull String icon) {
                ContentValues cv = new ContentValues();
                cv.put(Columns.ICON, icon);
                int count = cr.update(CONTENT_URI, cv, Columns.CONTRIBUTION_ID + " = ?", new String[]{contributionId});
                if (count == 0) {
                    cv = new ContentValues();
                    cv.put(Columns.CONTRIBUTION_ID, contributionId);
                    cv.put(Columns.ICON, icon);
                    return cr.insert(CONTENT_URI, cv) != null;
                }
                return true;
            }
        }

        public static final class Subject {
            /**
             * Same pattern as Icon.delete, applied to the subject column.
             */
            public static boolean delete(@NonNull ContentResolver cr, @NonNull String contributionId) {
                ContentValues cv = new ContentValues();
                cv.put(Columns.SUBJECT, "");
                return cr.update(CONTENT_URI, cv, Columns.CONTRIBUTION_ID + " = ?", new String[]{contributionId}) > 0;
            }

            /**
             * Same update-then-insert pattern as Icon.insert; an icon set earlier for this id is
             * kept because the update touches only SUBJECT.
             */
            public static boolean insert(@NonNull ContentResolver cr, @NonNull String contributionId, @NonNull String subject) {
                ContentValues cv = new ContentValues();
                cv.put(Columns.SUBJECT, subject);
                int count = cr.update(CONTENT_URI, cv, Columns.CONTRIBUTION_ID + " = ?", new String[]{contributionId});
                if (count == 0) {
                    cv = new ContentValues();
                    cv.put(Columns.CONTRIBUTION_ID, contributionId);
                    cv.put(Columns.SUBJECT, subject);
                    return cr.insert(CONTENT_URI, cv) != null;
                }
                return true;
            }
        }

    }
}
