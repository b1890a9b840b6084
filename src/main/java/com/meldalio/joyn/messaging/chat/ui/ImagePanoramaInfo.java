/*
 * Decides whether an image shown in chat is a panorama and, for panoramas, whether its crop
 * offsets are zero. Each factory records the file and presets the answer when the source alone
 * settles it. Otherwise isPanorama inspects the file, first by its pixel size and then by a
 * property in the panorama XMP namespace. XMP metadata is read lazily and shared by all the
 * metadata checks through readMetadata.
 */
package com.meldalio.joyn.messaging.chat.ui;

import android.graphics.BitmapFactory;

import com.meldalio.joyn.messaging.chat.FileTransfer;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.utils.metadata.ImageMetadataReader;

import java.io.File;
import timber.log.Timber;

public final class ImagePanoramaInfo
{
  private File file;
  /**
   * The preset answer. Null means undecided, so isPanorama examines the file on each call.
   */
  private Boolean panorama;
  private boolean metadataRead;
  private com.adobe.xmp.XMPMeta metadata;

  private ImagePanoramaInfo() {}

  public static ImagePanoramaInfo fromFile(File paramFile) {
    ImagePanoramaInfo localImagePanoramaInfo = new ImagePanoramaInfo();
    localImagePanoramaInfo.file = paramFile;
    return localImagePanoramaInfo;
  }

  public static ImagePanoramaInfo fromItem(ChatItem paramChatItem) {
    ImagePanoramaInfo localImagePanoramaInfo = new ImagePanoramaInfo();
    // An item already flagged as a panorama counts as one. Non-images and items not yet downloaded
    // are settled as false, and the rest are left to file inspection.
    if (paramChatItem.isPanorama()) {
      localImagePanoramaInfo.panorama = Boolean.TRUE;
    } else if (!paramChatItem.isImage() || !paramChatItem.isDownloaded()) {
      localImagePanoramaInfo.panorama = Boolean.FALSE;
    }
    localImagePanoramaInfo.file = paramChatItem.getFile();
    return localImagePanoramaInfo;
  }

  public static ImagePanoramaInfo fromMessage(ChatMessage paramChatMessage, int paramInt) {
    ImagePanoramaInfo localImagePanoramaInfo = new ImagePanoramaInfo();
    // Settled as false for anything that is not an image file transfer, for a GIF, for a message
    // without content, or for an incoming message whose int argument is below 5. The content is
    // then trimmed and used as the file path.
    if (!paramChatMessage.isFileTransfer() || !paramChatMessage.getMimeType().isImage() || paramChatMessage.getMimeType().isGif()
        || paramChatMessage.getContent() == null || (paramChatMessage.isIncoming() && paramInt < 5)) {
      localImagePanoramaInfo.panorama = Boolean.FALSE;
    }
    String content = paramChatMessage.getContent();
    if (content != null) {
      localImagePanoramaInfo.file = new File(content.trim());
    }
    return localImagePanoramaInfo;
  }

  public static ImagePanoramaInfo fromTransfer(FileTransfer paramFileTransfer) {
    ImagePanoramaInfo localImagePanoramaInfo = new ImagePanoramaInfo();
    if (!paramFileTransfer.getMimeType().isImage() || paramFileTransfer.getMimeType().isGif()) {
      localImagePanoramaInfo.panorama = Boolean.FALSE;
    }
    localImagePanoramaInfo.file = new File(paramFileTransfer.getFilePath());
    return localImagePanoramaInfo;
  }

  private boolean hasPanoramaMetadata() {
    try {
      com.adobe.xmp.XMPMeta meta = readMetadata();
      if (meta == null) {
        return false;
      }
      return meta.getProperty("http://ns.google.com/photos/1.0/panorama/", "GPano:CroppedAreaLeftPixels") != null;
    }
    catch (com.adobe.xmp.XMPException e) {
      Timber.i(e, "Error reading image's metadata.");
      return false;
    }
  }

  // Reads the image metadata once and caches the result
  private com.adobe.xmp.XMPMeta readMetadata() {
    // With a null file the flag stays unset and null is returned on every call. Once a read
    // happens, even a null result is cached.
    if (!metadataRead && file != null) {
      metadata = ImageMetadataReader.read(file.getPath());
      metadataRead = true;
    }
    return metadata;
  }

  public final boolean isPanorama() {
    if (panorama != null) {
      return panorama;
    }
    // GIFs, judged by the file name's MIME type, and files that do not exist are never panoramas.
    if (file != null && !MimeType.fromUrl(file.getName()).isGif() && file.exists()) {
      // An image at least twice as wide as high counts as a panorama
      boolean wide;
      if (file != null) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // Only the bounds are decoded, so no pixels are loaded. For example, 4000x1000 gives 4.0
        // and counts, while 3000x2000 gives 1.5 and falls through to the metadata check.
        wide = (float) options.outWidth / options.outHeight >= 2.0F;
      } else {
        wide = false;
      }
      if (wide || hasPanoramaMetadata()) {
        return true;
      }
    }
    return false;
  }

  /**
   * True only when both crop offsets are present and equal to 0. Missing metadata or a read error
   * gives false.
   */
  public final boolean isFullPanorama() {
    return hasZeroTopCrop() && hasZeroLeftCrop();
  }

  public final boolean hasZeroTopCrop() {
    try {
      com.adobe.xmp.XMPMeta meta = readMetadata();
      if (meta == null) {
        return false;
      }
      Integer value = meta.getPropertyInteger("http://ns.google.com/photos/1.0/panorama/", "GPano:CroppedAreaTopPixels");
      return value != null && value.intValue() == 0;
    }
    catch (com.adobe.xmp.XMPException e) {
      Timber.i(e, "Error reading image's metadata.");
      return false;
    }
  }

  public final boolean hasZeroLeftCrop() {
    try {
      com.adobe.xmp.XMPMeta meta = readMetadata();
      if (meta == null) {
        return false;
      }
      Integer value = meta.getPropertyInteger("http://ns.google.com/photos/1.0/panorama/", "GPano:CroppedAreaLeftPixels");
      return value != null && value.intValue() == 0;
    }
    catch (com.adobe.xmp.XMPException e) {
      Timber.i(e, "Error reading image's metadata.");
      return false;
    }
  }
}
