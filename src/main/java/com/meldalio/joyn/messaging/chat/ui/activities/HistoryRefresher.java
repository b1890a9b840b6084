/*
 * Posted by MediaScanReceiver to redraw the whole chat history list after a media scan, rebinding
 * every row.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

final class HistoryRefresher implements Runnable {
    final MediaScanReceiver parent;

    HistoryRefresher(MediaScanReceiver mediaScanReceiver) {
        this.parent = mediaScanReceiver;
    }

    @Override
    public final void run() {
        this.parent.activity.chatAdapter.notifyDataSetChanged();
    }
}
