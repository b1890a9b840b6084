/*
 * Wraps one ShareOption, fixed at construction; a null option is kept as given.
 */
package com.meldalio.joyn.messaging.sharemenu;

public final class ShareOptionHolder {

    private final ShareOption option;

    public ShareOptionHolder(final ShareOption option) {

        this.option = option;
    }

    public ShareOption getOption() {
        return option;
    }
}
