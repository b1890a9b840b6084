/*
 * Row holder for a panorama file message; it adds a PanoramaView slot to the file message views.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;

import com.meldalio.joyn.panorama.ui.widget.PanoramaView;

public final class PanoramaMessageViewHolder extends MessageViewHolder {
    public PanoramaView panoramaView;

    public PanoramaMessageViewHolder(View itemView) {
        super(itemView);
    }
}
