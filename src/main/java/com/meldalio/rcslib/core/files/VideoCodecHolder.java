/*
 * Gives access to the H.264 video codec: each getVideoCodec call creates a MediaProvider through
 * its companion and asks it for one.
 */
package com.meldalio.rcslib.core.files;

import com.brasavik.rcs.platform.media.MediaProvider;
import com.brasavik.rcs.platform.media.video.H264Codec;

public final class VideoCodecHolder {

     public static final VideoCodecHolder INSTANCE = new VideoCodecHolder();

     private VideoCodecHolder() {}

     public static final H264Codec getVideoCodec() {
          return MediaProvider.Companion.create().provideVideoCodec();
     }
}
