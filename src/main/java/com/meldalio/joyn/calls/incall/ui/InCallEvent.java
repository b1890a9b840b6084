/*
 * Events the in-call UI observes, such as SharedMapDrawer's RefreshPainting.
 */
package com.meldalio.joyn.calls.incall.ui;

public enum InCallEvent {
    RefreshPainting,
    InvitationFailed,
    SessionDeclined,
    SessionAborted,
    SessionTerminated,
    SharedMapFinish
}
