/*
 * Keeps the set of channels the composer may use plus a preferred default, and answers whether a
 * given channel can be picked. UNDEFINED is never stored in the set, and the default is only
 * reported while it is still in the set.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.compose;

import com.meldalio.rcslib.utils.CollectionUtils;

import java.util.HashSet;

/**
 * Class to hold the information about the rules, which message channels can be used and the default channel.
 * Do not confuse with ComposeMode, that contains the current selection.
 */
public final class ComposeRules {
    /** default selected mode */
    private MessageChannel defaultMode = MessageChannel.UNDEFINED;

    /** stores allowed methods */
    private HashSet<MessageChannel> methods = new HashSet<MessageChannel>(0);

    /**
     * Falls back in steps: the stored default if it is in the set, else the only member when the
     * set holds exactly one, else UNDEFINED; with methods {SMS} and no default this gives SMS,
     * with {SMS, IM} it gives UNDEFINED.
     */
    public final MessageChannel getDefaultMode() {
        if (defaultMode != MessageChannel.UNDEFINED && methods.contains(defaultMode)) {
            return defaultMode;
        } else if (methods.size() == 1) {
            return methods.iterator().next();
        } else {
            return MessageChannel.UNDEFINED;
        }
    }

    /**
     * Only accepts a channel already added, so addMethods must run first; any other value clears
     * the default, and adding that channel later does not restore it.
     */
    public final void setDefaultMode(MessageChannel mode) {
        if (methods.contains(mode)) {
            defaultMode = mode;
        } else {
            defaultMode = MessageChannel.UNDEFINED;
        }
    }

    public final void addMethods(MessageChannel... modes) {
        if (CollectionUtils.isEmpty(modes)) {
            return;
        }
        for (int i = 0; i < modes.length; i++) {
            MessageChannel mode = modes[i];
            if (mode == MessageChannel.UNDEFINED) {
                continue;
            }
            methods.add(mode);
        }
    }

    public final boolean supports(MessageChannel mode) {
        return mode != MessageChannel.UNDEFINED && methods.contains(mode);
    }

    /**
     * Treats a channel and its blocked variant as interchangeable: with methods {IM_BLOCKED},
     * isAllowed(IM) is true although supports(IM) is false.
     */
    public final boolean isAllowed(MessageChannel mode) {
        if ((mode == MessageChannel.SMS_BLOCKED && methods.contains(MessageChannel.SMS))
                || (mode == MessageChannel.SMS && methods.contains(MessageChannel.SMS_BLOCKED))) {
            return true;
        } 
        if ((mode == MessageChannel.IM_BLOCKED && methods.contains(MessageChannel.IM))
                || (mode == MessageChannel.IM && methods.contains(MessageChannel.IM_BLOCKED))) {
            return true;
        }
        return supports(mode);
    }

    public final boolean isDefaultMode(MessageChannel mode) {
        return getDefaultMode() == mode;
    }

    @Override
    public final String toString() {
        StringBuilder okMethodsBld = new StringBuilder();
        boolean first = true;
        for (MessageChannel okMethod : methods) {
            if (first) {
                first = false;
            } else {
                okMethodsBld.append(", ");
            }
            okMethodsBld.append(okMethod);
        }
        return "ComposeRules [default=" + getDefaultMode() + ", methods=" + okMethodsBld.toString() + "]";
    }
}
