/*
 * Describes what a call UI element should show: one of three states plus two texts. Only the open
 * state carries texts; closed and hidden instances hold null in both, so getFirstText and
 * getSecondText return null for them. Instances come only from the static factories, and callers
 * branch on isOpen, isClosed or isHidden.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.support.annotation.NonNull;

/**
 * An immutable value object holding a state and two text values.
 */
public final class CallUiState {

    private String firstText;
    private String secondText;
    private int state;

    private CallUiState(int state, String firstText, String secondText) {
        this.state = state;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    /**
     * Creates a new instance in the open state.
     *
     * @return new instance
     */
    @NonNull
    public static CallUiState of(String firstText, String secondText) {
        return new CallUiState(StateKind.OPEN, firstText, secondText);
    }

    @NonNull
    public static CallUiState ofClosed() {
        return new CallUiState(StateKind.CLOSED, null, null);
    }

    @NonNull
    public static CallUiState ofHidden() {
        return new CallUiState(StateKind.HIDDEN, null, null);
    }

    public final String getFirstText() {
        return firstText;
    }

    public final String getSecondText() {
        return secondText;
    }

    public final boolean isClosed() {
        return state == StateKind.CLOSED;
    }

    public final boolean isHidden() {
        return state == StateKind.HIDDEN;
    }

    public final boolean isOpen() {
        return state == StateKind.OPEN;
    }

    /**
     * An annotation type used here only as a holder of int constants; since OPEN 1, HIDDEN 2 and
     * CLOSED 3 are distinct, exactly one of the three is* checks is true for each instance.
     */
    static @interface StateKind {
        int OPEN = 1, HIDDEN = 2, CLOSED = 3;

        int[] VALUES = {OPEN, HIDDEN, CLOSED};
    }
}
