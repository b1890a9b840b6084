package com.meldalio.rcslib.utils.livedata;

import android.support.annotation.StringRes;

import com.meldalio.joyn.R;

/**
 * Use this one to tell observers that they have to show some
 * message to the user.
 */
public final class MessageEventLiveData extends SingleEventLiveData<MessageEventLiveData.Message2> {

    public static final class Message2 {

        @StringRes
        public final int stringRes;

        public final String[] args;

        /**
         * args stays null for plain string messages.
         */
        public Message2(@StringRes int id) {
            stringRes = id;
            args = null;
        }

        /**
         * Argument-only messages always use share_invite_declined; the arguments fill its format
         * placeholders.
         */
        public Message2(String... formatArguments) {

            this.stringRes = R.string.share_invite_declined;
            args = formatArguments;
        }
    }
}
