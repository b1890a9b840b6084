/*
 * Forwards MediaSender errors to the stream's ErrorListener. The field is read at error time, so a
 * listener set after open is still reached, and nothing happens when none is set.
 */
package com.meldalio.rcslib.core.api.richcall;

import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaSender;

final class VideoShareSenderListener implements MediaSender.Listener {
    final OutgoingVideoShareStream stream;

    VideoShareSenderListener(OutgoingVideoShareStream outgoingVideoShareStream) {
        this.stream = outgoingVideoShareStream;
    }

    @Override // com.brasavik.rcs.core.ims.protocol.rtp.media.MediaSender.Listener
    public final void onError() {

        if (this.stream.errorListener != null) {
            this.stream.errorListener.onError();
        }
    }
    
}
