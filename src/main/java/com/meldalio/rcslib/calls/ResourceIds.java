/*
 * Holds fixed int identifiers as named constants under NotificationIds so other code can refer to
 * them by name; nothing here computes or checks them.
 */
package com.meldalio.rcslib.calls;

/**
 * Only a container for the nested class; it has no members of its own.
 */
public final class ResourceIds {

    /**
     * Each field is a compile-time constant, so code that uses it has the number copied in at
     * build time and must be rebuilt if a value here changes.
     */
    public static final class NotificationIds {

        /**
         * Values are all distinct and rise in the same order as the names sort, with gaps, so code
         * that tells these apart by value relies on no number being reused.
         */
        public static final int action0 = 2131296283;
        public static final int action_container = 2131296293;
        public static final int action_divider = 2131296296;
        public static final int action_image = 2131296297;
        public static final int action_text = 2131296308;
        public static final int actions = 2131296309;
        public static final int async = 2131296347;
        public static final int blocking = 2131296355;
        public static final int bottom = 2131296356;
        public static final int cancel_action = 2131296477;
        public static final int chronometer = 2131296596;
        public static final int end = 2131296761;
        public static final int end_padder = 2131296762;
        public static final int forever = 2131296835;
        public static final int icon = 2131296911;
        public static final int icon_group = 2131296913;
        public static final int info = 2131296953;
        public static final int italic = 2131296981;
        public static final int left = 2131297009;
        public static final int line1 = 2131297016;
        public static final int line3 = 2131297017;
        public static final int media_actions = 2131297067;
        public static final int none = 2131297139;
        public static final int normal = 2131297140;
        public static final int notification_ar_post_processing = 2131297141;
        public static final int notification_background = 2131297142;
        public static final int notification_call_incall = 2131297143;
        public static final int notification_call_incoming = 2131297144;
        public static final int notification_call_none = 2131297145;
        public static final int notification_main_column = 2131297150;
        public static final int notification_main_column_container = 2131297151;
        public static final int right = 2131297287;
        public static final int right_icon = 2131297288;
        public static final int right_side = 2131297289;
        public static final int start = 2131297378;
        public static final int status_bar_latest_event_content = 2131297381;
        public static final int tag_transition_group = 2131297402;
        public static final int tag_unhandled_key_event_manager = 2131297403;
        public static final int tag_unhandled_key_listeners = 2131297404;
        public static final int text = 2131297406;
        public static final int text2 = 2131297407;
        public static final int time = 2131297415;
        public static final int title = 2131297416;
        public static final int top = 2131297422;
    }
}
