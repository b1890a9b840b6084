/*
 * Loads images and videos from MediaStore content URIs. If the request has a target size, it picks
 * the smallest MediaStore thumbnail kind whose bounds cover that size and asks MediaStore for that
 * thumbnail. If there is no target size, if an image needs the full size, or if no thumbnail comes
 * back, it returns the content's raw stream. Every result carries the orientation read from the
 * media row.
 */
package com.squareup.picasso;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

final class w extends ContentStreamRequestHandler {

  /**
   * Thumbnail kinds in increasing size; FULL is the fallback when the target exceeds both MICRO
   * and MINI bounds.
   */
  enum a_2 {
    MICRO(MediaStore.Images.Thumbnails.MICRO_KIND, 96, 96), // 96x96.
    MINI(MediaStore.Images.Thumbnails.MINI_KIND, 512, 384), // 512x384.
    FULL(MediaStore.Images.Thumbnails.FULL_SCREEN_KIND, -1, -1);

    final int d; // MediaStore thumbnail kind
    final int e; // maximum width
    final int f; // maximum height

    a_2(int kind, int maxWidth, int maxHeight) {
      this.d = kind;
      this.e = maxWidth;
      this.f = maxHeight;
    }
  }

  private static final String[] b = new String[] {
      MediaStore.MediaColumns.ORIENTATION
  };

  w(Context context) {
    super(context);
  }

  @Override public boolean canHandleRequest(Request data) {
    final Uri uri = data.uri;
    return ("content".equals(uri.getScheme())
        && MediaStore.AUTHORITY.equals(uri.getAuthority()));
  }

  @Override public RequestHandler.Result load(Request request, int networkPolicy) throws IOException {
    ContentResolver contentResolver = context.getContentResolver();
    // Returns 0 when the orientation cannot be read, so a failed lookup means no rotation.
    int exifOrientation = a(contentResolver, request.uri);

    String mimeType = contentResolver.getType(request.uri);
    boolean isVideo = mimeType != null && mimeType.startsWith("video/");

    if (request.hasSize()) {
      int targetWidth = request.targetWidth;
      int targetHeight = request.targetHeight;
      a_2 thumbnailKind = a_2.FULL;
      // Both dimensions must fit. For example, 200x150 exceeds MICRO's 96x96 but fits MINI's
      // 512x384, so MINI is used; 600x100 exceeds MINI's width of 512, so FULL stays.
      if (targetWidth <= a_2.MICRO.e && targetHeight <= a_2.MICRO.f) {
        thumbnailKind = a_2.MICRO;
      } else  if (targetWidth <= a_2.MINI.e && targetHeight <= a_2.MINI.f) {
        thumbnailKind = a_2.MINI;
      }

      // Images that need full size skip the thumbnail path and are streamed whole; videos still go
      // on, because they cannot be streamed as an image.
      if (!isVideo && thumbnailKind == a_2.FULL) {
        return new RequestHandler.Result(null, getInputStream(request), Picasso.LoadedFrom.DISK, exifOrientation);
      }

      long id = ContentUris.parseId(request.uri);

      BitmapFactory.Options options = createBitmapOptions(request);
      options.inJustDecodeBounds = true;
      calculateInSampleSize(request.targetWidth, request.targetHeight, thumbnailKind.e,
          thumbnailKind.f, options, request);
      Bitmap bitmap;
      if (isVideo) {
        // Since MediaStore doesn't provide the full screen kind thumbnail, we use the mini kind
        // instead which is the largest thumbnail size can be fetched from MediaStore.
        int kind = thumbnailKind == a_2.FULL
            ? MediaStore.Video.Thumbnails.MINI_KIND : thumbnailKind.d;
        bitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, id, kind, options);
      } else {
        bitmap =
            MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id, thumbnailKind.d, options);
      }
      // A null thumbnail falls through to the raw stream below.
      if (bitmap != null) {
        return new RequestHandler.Result(bitmap, null, Picasso.LoadedFrom.DISK, exifOrientation);
      }
    }

    return new RequestHandler.Result(null, getInputStream(request), Picasso.LoadedFrom.DISK, exifOrientation);
  }

  /**
   * Reads the orientation column from the first row of the query. It returns 0 when there is no
   * cursor, the cursor is empty, or the query throws, and it closes the cursor in every case.
   */
  private static int a(ContentResolver contentResolver, Uri uri) {
    Cursor cursor = null;
    try {
      cursor = contentResolver.query(uri, b, null, null, null);
      if (cursor == null || !cursor.moveToFirst()) {
        return 0;
      }
      return cursor.getInt(0);
    } catch (RuntimeException ignored) {
      // If the query fails, assume no rotation.
      return 0;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }
}
