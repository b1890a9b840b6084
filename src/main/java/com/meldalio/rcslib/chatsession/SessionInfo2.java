/*
 * Declares accessors for a session's group flag, id, participant list and endpoint string pair.
 */
package com.meldalio.rcslib.chatsession;

import android.util.Pair;

import java.util.List;

public interface SessionInfo2 {

	boolean isGroupSession();

    String getSessionId();

    List<String> getParticipants();

    Pair<String, String> getEndpoints();
}
