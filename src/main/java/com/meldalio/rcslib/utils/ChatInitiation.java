package com.meldalio.rcslib.utils;

/**
 * How a chat began: who took part, in what state it was set up, and when.
 *
 * @param <P> the participants
 * @param <S> the state of the set-up
 * @param <T> the time
 */
public final class ChatInitiation<P, S, T> {

    public final P participants;

    public final S status;

    public final T timestamp;

    public ChatInitiation(P participants, S status, T timestamp) {
        this.participants = participants;
        this.status = status;
        this.timestamp = timestamp;
    }
}
