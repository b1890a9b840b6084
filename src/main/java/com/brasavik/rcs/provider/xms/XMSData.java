package com.brasavik.rcs.provider.xms;

import android.net.Uri;
import android.provider.BaseColumns;

import com.brasavik.rcs.provider.settings.OemCustomization;

/**
 * XMS content provider columns
 */
public class XMSData {

    /**
     * Content provider authority
     */
    public static final String AUTHORITY = OemCustomization.customizeString("com.brasavik.rcs.xms");

    /**
     * Content provider URI
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Contact field
     */
    public static final String KEY_CONTACT = "contact";

    /**
     * Content URI parameter to filter SMS only
     */
    public static final String CONTENT_URI_PARAMETER_SMS = "only_sms";

    /**
     * Content URI parameter to filter unread XMS only
     */
    public static final String CONTENT_URI_PARAMETER_UNREAD = "only_unread";

    /**
     * SMS mime type
     */
    public static final String SMS_MIMETYPE = "sms/text";

    /**
     * MMS mime type
     */
    public static final String MMS_MIMETYPE = "mms/text";

    /**
     * MMS definition
     */
    public static final class Mms {

        /**
         * READ
         */
        public static final String READ = "mms_read";

        /**
         * TYPE
         */
        public static final String TYPE = "mms_type";

        /**
         * THREAD_ID
         */
        public static final String THREAD_ID = "mms_thread_id";

        /**
         * BOX
         */
        public static final String BOX = "mms_box";

        /**
         * MMS status
         */
        public static final String STATUS = "mms_status";

        /**
         * Content available until this time stamp
         */
        public static final String EXPIRY_DATE = "mms_expiry_date";

        /**
         * Date
         */
        public static final String DATE = "_date";

        /**
         * MMS part definition
         */
        public static final class Part {

            /**
             * MMS id for this part
             */
            public static final String MMS_ID = "part_mms_id";

            /**
             * MIME_TYPE
             */
            public static final String MIME_TYPE = "part_mimetype";

            /**
             * DATA field
             */
            public static final String DATA = "part_data";

            /**
             * Mms part projection
             */
            public static final String[] PROJECTION = {
                    BaseColumns._ID, DATA, MIME_TYPE, MMS_ID
            };

        }

    }

    /**
     * SMS/MMS thread definition
     */
    public static final class Thread {

        /**
         * UNREAD_COUNT
         */
        public static final String UNREAD_COUNT = "thread_unread_count";

        /**
         * UNREAD_COUNT_PROJECTION
         */
        public static final String[] UNREAD_COUNT_PROJECTION = new String[] {
                BaseColumns._ID,
                UNREAD_COUNT
        };

    }

    /**
     * SMS definition
     */
    public static final class Sms {

        /**
         * STATUS FIELD
         */
        public static final String STATUS = "sms_status";

        /**
         * DATE field
         */
        public static final String DATE = "_date";

        /**
         * READ field
         */
        public static final String READ = "sms_read";

        /**
         * TYPE field
         */
        public static final String TYPE = "sms_type";

        /**
         * CONTACT field
         */
        public static final String CONTACT = KEY_CONTACT;

        /**
         * DATA field
         */
        public static final String DATA = "sms_data";

    }

}
