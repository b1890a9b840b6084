/*
 * Pairs a media menu option with a visibility of SHOW, HIDE or SEARCH; both fields are fixed after
 * construction.
 */
package com.meldalio.joyn.messaging.sharemenu;

public final class MenuOptionState {

    public enum Visibility {

        SHOW,

        HIDE,

        SEARCH

    }

    private final MediaMenuOption option;

    private final Visibility state;

    public MenuOptionState(final MediaMenuOption option, final Visibility state) {

        this.option = option;
        this.state = state;
    }

    /**
     * Shorthand for the two-argument constructor with SHOW as the visibility.
     */
    public MenuOptionState(final MediaMenuOption option) {

        this.option = option;
        this.state = Visibility.SHOW;
    }

    public MediaMenuOption getOption() {
        return option;
    }

    public Visibility getState() {
        return state;
    }
}
