package com.meldalio.joyn.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import com.brasavik.rcs.core.ims.service.im.chat.ChatUtils;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.ImageResizeUtils;
import com.meldalio.joyn.R;
import com.meldalio.joyn.camera.CameraFrame;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.files.FileUtils2;
import timber.log.Timber;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Handles images and image uris.
 */
public final class ImageUtils {

    private static final int JPEG_LITTLE_ENDIAN = 0x49492A00; // "II\x2A\x00"
    private static final int JPEG_BIG_ENDIAN = 0x4D4D002A; // "MM\x00\x2A"
    private static final int JPEG_EXIF_IDENTIFIER = 0x45786966; // "Exif"
    private static final int JPEG_ORIENTATION_HEADER = 0x0112;
    private static final int JPEG_APP1_MIN_LEN = 8;
    private static final int JPEG_ORIENTATION_COMPONENTS = 12;
    private static final int JPEG_ORIENTATION_VALUE_OFFSET = 8;
    private static final int DEGREE_0 = 0;
    private static final int DEGREE_90 = 90;
    private static final int DEGREE_180 = 180;
    private static final int DEGREE_270 = 270;

    /**
     * Get the JPEG orientation of the JPEG data.
     *
     * @param bytes JPEG data
     * @return the JPEG orientation in degrees (0, 90, 180 or 270)
     */
    public static int getJpegOrientation(byte[] bytes) {
        if (bytes == null) {
            // no data
            return DEGREE_0;
        }
        int offset = 0;
        int length = 0;
        // A segment starts with an 0xFF byte, then a marker byte. The loop stops at the first byte
        // that is not 0xFF, or when fewer than four bytes remain for prefix, marker and a two-byte
        // length.
        while (offset + 3 < bytes.length && (bytes[offset++] & 0xFF) == 0xFF) {
            int marker = bytes[offset] & 0xFF;

            // padding
            if (marker == 0xFF) {
                // offset is not advanced here, so the repeated 0xFF is read as the prefix on the
                // next pass.
                continue;
            }

            offset++;

            // Start of image
            if (marker == 0xD8 || marker == 0x01) {
                // These markers carry no length field, so parsing resumes at the very next byte.
                continue;
            }

            // End of image or start of scan
            if (marker == 0xD9 || marker == 0xDA) {
                // Metadata segments come before the scan data, so nothing past this point is
                // searched.
                break;
            }

            // Segment lengths are always big-endian, whatever byte order the Exif block uses
            // later.
            length = readBytesAsInt(bytes, offset, 2, false);
            // Length includes length field itself
            if (length < 2 || (offset + length > bytes.length)) {
                Timber.e("Invalid length");
                return DEGREE_0;
            }

            // Exif marker has to contain length >= 8
            if (marker == 0xE1 && length >= JPEG_APP1_MIN_LEN
                    && readBytesAsInt(bytes, offset + 2, 4, false) == JPEG_EXIF_IDENTIFIER
                    && readBytesAsInt(bytes, offset + 6, 2, false) == 0x00) {
                // Past "Exif" and its two zero bytes, offset now points at the TIFF header and
                // length counts only TIFF bytes. For example, a segment length of 100 leaves 92.
                offset += JPEG_APP1_MIN_LEN;
                length -= JPEG_APP1_MIN_LEN;
                break;
            }

            // Skips the whole segment, length field included, to the next 0xFF prefix.
            offset += length;
            // Reset so that running out of segments without finding Exif skips the TIFF parsing
            // below.
            length = 0;
        }

        // The TIFF header alone is 8 bytes, so anything shorter holds no directory.
        if (length > JPEG_APP1_MIN_LEN) {
            boolean littleEndian;
            int tagId = readBytesAsInt(bytes, offset, 4, false);
            // The first four TIFF bytes fix the byte order of every later field. They are read
            // big-endian so that both patterns compare against the constants as written.
            if (tagId != JPEG_LITTLE_ENDIAN && tagId != JPEG_BIG_ENDIAN) {
                Timber.e("Invalid byte order");
                return DEGREE_0;
            }
            littleEndian = tagId == JPEG_LITTLE_ENDIAN;
            // Offset of the first directory, plus its tag count field
            int count = readBytesAsInt(bytes, offset + 4, 4, littleEndian) + 2;
            if (count < JPEG_APP1_MIN_LEN + 2 || count > length) {
                Timber.e("Invalid offset");
                return DEGREE_0;
            }
            offset += count;
            length -= count;

            // The two-byte entry count sits just before the first entry, which offset now points
            // at.
            int numTags = readBytesAsInt(bytes, offset - 2, 2, littleEndian);
            // Each directory entry is 12 bytes: tag, type, component count and value. Requiring 12
            // remaining bytes keeps every read inside the Exif segment.
            while (numTags-- > 0 && length >= JPEG_ORIENTATION_COMPONENTS) {
                tagId = readBytesAsInt(bytes, offset, 2, littleEndian);
                if (tagId == JPEG_ORIENTATION_HEADER) {
                    // The orientation value is a SHORT held in the first two bytes of the 4-byte
                    // value field, 8 bytes into the entry.
                    switch (readBytesAsInt(bytes, offset + JPEG_ORIENTATION_VALUE_OFFSET, 2, littleEndian)) {
                        // Only the four unmirrored orientations map to a rotation. Values 2, 4, 5
                        // and 7 describe mirrored images and, like any other value, yield 0.
                        case 1:
                            return DEGREE_0;
                        case 3:
                            return DEGREE_180;
                        case 6:
                            return DEGREE_90;
                        case 8:
                            return DEGREE_270;
                        default:
                            Timber.i("Unsupported orientation");
                            return DEGREE_0;
                    }
                }
                offset += JPEG_ORIENTATION_COMPONENTS;
                length -= JPEG_ORIENTATION_COMPONENTS;
            }
        }

        Timber.i("Orientation not found");
        return DEGREE_0;
    }

    /**
     * Read integer from bytes.
     */
    private static int readBytesAsInt(byte[] bytes, int offset, int length, boolean littleEndian) {
        // Little-endian reads start at the last byte and walk backwards, so bytes 0x12 0x34 give
        // 0x1234 big-endian and 0x3412 little-endian. Callers must keep offset + length within the
        // array. A 4-byte read with the top bit set comes out negative.
        int delta = littleEndian ? -1 : 1;
        int index = littleEndian ? offset + length - 1 : offset;
        int value = 0;
        while (length-- > 0) {
            value = value << 8 | (bytes[index] & 0xFF);
            index += delta;
        }
        return value;
    }

    /**
     * Returns a blurred version of an image.
     * <p/>
     * NB: If the image is null, recycled or has no config, null is returned.
     *
     * @param context   Context.
     * @param image     Image to blur.
     * @param blurValue Level of blur.
     * @return Blurred image or null.
     */
    @Nullable
    public static Bitmap blurBitmap(Context context, Bitmap image, int blurValue) {
        if (image == null || image.isRecycled()) {
            return null;
        }
        final long startTime = System.currentTimeMillis();
        Bitmap.Config config = image.getConfig();
        if (config == null) {
            return null;
        }
        // The output keeps the source size and config so that copyTo from the allocation fits it
        // exactly.
        Bitmap output = Bitmap.createBitmap(image.getWidth(), image.getHeight(), config);

        // The blur intrinsic accepts only radii above 0 and up to 25, so blurValue must lie in
        // that range.
        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation output2 = Allocation.createTyped(rs, input.getType());
        // U8_4 matches four-byte-per-pixel bitmaps. The output allocation reuses the input's type,
        // so both have the same size.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(blurValue);
        script.setInput(input);
        script.forEach(output2);
        output2.copyTo(output);
        input.destroy();
        output2.destroy();
        script.destroy();
        rs.destroy();

        Timber.d("createBlurBitmap took: %1$d", System.currentTimeMillis() - startTime);
        return output;
    }

    /**
     * Scaled and cropped the given bitmap to fit into the given dimensions
     * while preserving the aspect ratio - if the aspect ratio of the given dimensions does not match
     * the bitmap's aspect ratio the result will be stretched to fill the dimensions
     * but cropped so only the dimension's content fits.
     *
     * @param bitmap Bitmap image to be resized
     * @param width  Width of the dimension.
     * @param height Height of the dimension.
     * @return Resized and cropped bitmap.
     */
    public static Bitmap scaleAndCropToFit(Bitmap bitmap, int width, int height) {

        if (bitmap == null) {
            return null;
        }

        int resultWidth = width;
        int resultHeight = height;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float scaleWidth = resultWidth / (float) bitmapWidth;
        float scaleHeight = resultHeight / (float) bitmapHeight;

        // Taking the larger factor makes both scaled sides at least the target, so the crop stays
        // inside the scaled image. For example, 400x300 into 200x200 gives scale 0.667, scaled
        // size 267x200, widthOffset 34 and heightOffset 0.
        float scale = scaleWidth >= scaleHeight ? scaleWidth : scaleHeight;

        float diffWidth = bitmapWidth * scale - resultWidth;
        float diffHeight = bitmapHeight * scale - resultHeight;

        int widthOffset = (int) Math.ceil(diffWidth / 2.0);
        int heightOffset = (int) Math.ceil(diffHeight / 2.0);
        // Rounding up keeps the scaled size from falling a pixel short of the target.
        int scaledWidth = (int) Math.ceil(bitmapWidth * scale);
        int scaledHeight = (int) Math.ceil(bitmapHeight * scale);

        try {
            Bitmap resized = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            return Bitmap.createBitmap(resized, widthOffset, heightOffset, resultWidth, resultHeight);
        } catch (Exception exception) {
            Timber.i(exception, "Unable to resize image: ");
            return null;
        } catch (OutOfMemoryError exception) {
            Timber.d("Unable to resize image due to memory issues.");
            return null;
        }
    }

    /**
     * Get a 4:3 portrait or landscape bitmap from a center crop.
     *
     * @param image Image to crop.
     * @return 4:3 image matching the orientation of the given one.
     */
    public static Bitmap cropToFourThreeCenter(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // For example, 1920x1080 gives a 1440x1080 crop starting at x 240, and 1080x1920 gives
        // 1080x1440 starting at y 240. The longer side must be at least 4/3 of the shorter, or the
        // offset turns negative.
        if (width > height) { // Landscape.
            int newWidth = (4 * height) / 3;
            int offset = (width - newWidth) / 2;
            return Bitmap.createBitmap(image, offset, 0, newWidth, height);
        }
        // Portrait.
        int newHeight = (4 * width) / 3;
        int offset = (height - newHeight) / 2;
        return Bitmap.createBitmap(image, 0, offset, width, newHeight);
    }

    /**
     * Converts an ImageView to a Bitmap.
     *
     * @param imageView View to convert to Bitmap.
     * @return Bitmap, or null if the view or its drawable is null.
     */
    public static Bitmap getBitmapFromImageView(ImageView imageView) {
        if (imageView == null || imageView.getDrawable() == null) {
            return null;
        }
        final Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            // This is the bitmap the view itself draws, so recycling it affects the view.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0x00000000, android.graphics.PorterDuff.Mode.CLEAR);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns thumbnail for file.
     * File must be added to Media in order to
     * be able to get thumbnails.
     *
     * @param path    file path.
     * @param context {@link Context}
     * @return thumbnail for the file, or null
     */
    private static Bitmap getThumbnailForFile(final String path,
                                              final Context context) {
        if (path == null) {
            Timber.d("Can't get thumbnail. Empty file name.");
            return null;
        }
        final File file = new File(path);
        if (!file.exists()) {
            Timber.d("Can't get thumbnail. File not exists.");
            return null;
        }
        // check if file is video
        if (path.endsWith("mpg") || path.toLowerCase().endsWith("mp4")) {
            Timber.d("Can't get thumbnail. Invalid file type.");
            return null;
        }
        final ContentResolver contentResolver = context.getContentResolver();
        Cursor c = null;
        long id = -1;

        try {
            // look up the file in media
            final String[] selectionArgs = new String[]{path};

            // Matches the media entry by its absolute file path in the DATA column.
            c = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media.DATA + " = ? ", selectionArgs, null);

            if (c != null && c.moveToFirst()) {
                final int idCol = c.getColumnIndex(MediaStore.Images.Media._ID);
                id = c.getLong(idCol);
                final int nameCol = c.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                final String name = c.getString(nameCol);
                final int dataCol = c.getColumnIndex(MediaStore.Images.Media.DATA);
                final String data = c.getString(dataCol);
                Timber.v("Image: id: %1$s ; display name: %2$s ; data: %3$s", id, name, data);
            } else {

                // no matching entry found in media, so add the file to media
                final ContentValues valuesImages = new ContentValues();
                valuesImages.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                valuesImages.put(MediaStore.Images.Media.TITLE, file.getName());
                valuesImages.put(MediaStore.Images.Media.DESCRIPTION, file.getName());
                // This private method is only called from saveBitmapAsPng, which writes PNG, hence
                // the MIME type.
                valuesImages.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

                final Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, valuesImages);

                if (uri != null) {
                    try {
                        // The inserted row's URI ends with its numeric id. Anything else leaves id
                        // at -1.
                        id = Long.parseLong(uri.getLastPathSegment());
                        Timber.v("New Id for image is: %1$s", id);

                    } catch (final NumberFormatException e) {
                        Timber.e("Error insert data for new image, returned invalid picture id!");
                    }
                }
            }

            if (c != null) {
                c.close();
            }

            // Then create the thumbnail
            if (id != -1) {
                // MICRO_KIND requests the smallest thumbnail, and the call creates it in the media
                // store if it is absent. That is why saveBitmapAsPng calls this and ignores the
                // result.
                return MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            }
            Timber.w("Error creating thumbnail. Original image not found in media DB!");
            return null;
        } catch (final SQLiteException e) {
            Timber.i(e,
                    "Error searching file information to build thumbnail for: %1$s", path);
            return null;
        }
    }

    /**
     * Decodes and rotates the image, then scales and crops it to exactly resultWidth x
     * resultHeight. Returns null for a blank path or any decoding or fitting failure.
     */
    public static Drawable getDrawableFromPath(Context context, String path, int resultWidth, int resultHeight) {
        if (StringUtils2.isBlank((CharSequence) path)) {
            Timber.d("Unable to retrieve drawable. Invalid image path.");
            return null;
        }
        final Bitmap scaledAndRotatedBitmap = decodeRotatedBitmap(path, resultWidth, resultHeight);
        if (scaledAndRotatedBitmap == null) {
            Timber.d("Unable to retrieve drawable. Invalid bitmap.");
            return null;
        }
        final Bitmap fitBitmap = scaleAndCropToFit(scaledAndRotatedBitmap, resultWidth, resultHeight);
        if (fitBitmap != null) {
            return new BitmapDrawable(context.getResources(), fitBitmap);
        }
        Timber.d("Unable to retrieve drawable. Invalid bitmap (fitted).");
        return null;
    }

    /**
     * The target size is used only when a full-size decode runs out of memory. If either dimension
     * is null, the downscaled fallback picks its own size.
     */
    public static Bitmap decodeRotatedBitmap(String path, Integer resultWidth, Integer resultHeight) {
        if (StringUtils2.isBlank((CharSequence) path)) {
            Timber.d("Couldn't decode image. Image name is invalid.");
            return null;
        }

        Bitmap scaledAndRotatedBitmap;
        try {
            final Bitmap originalBitmap = BitmapFactory.decodeFile(path);
            final int rotationDegrees = ImageResizeUtils.getClockwiseRotation(path);
            scaledAndRotatedBitmap = ImageResizeUtils.createRotatedBitmap(originalBitmap, rotationDegrees);
            if (scaledAndRotatedBitmap != null) {
                // The decoded bitmap is released whenever createRotatedBitmap returned a bitmap,
                // so it must not be used after this point.
                originalBitmap.recycle();
            } else {
                // no rotated instance, keep the decoded one
                scaledAndRotatedBitmap = originalBitmap;
            }
        } catch (OutOfMemoryError e) {
            Timber.d("Unable to decode image with regular size. Getting a down-scaled instance.");
            if (resultWidth != null && resultHeight != null) {
                scaledAndRotatedBitmap = ImageResizeUtils.getDownscaledRotatedBitmap(path, resultWidth, resultHeight);
            } else {
                scaledAndRotatedBitmap = ImageResizeUtils.getDownscaledRotatedBitmap(path);
            }
        }
        return scaledAndRotatedBitmap;
    }

    /**
     * Gets last captured image's uri.
     *
     * @param activity The current activity.
     * @return The last captured image's uri, if the query failed it returns the
     * images uri with the id 0 appended
     */
    private static Uri getLastCapturedImageUri(final Activity activity) {
        final String[] filePathColumn = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        long lastImage = 0;
        Cursor cur = null;
        try {
            // Sorting by _ID descending puts the most recently inserted image first.
            cur = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, null, null, MediaStore.Images.Media._ID + " DESC");
            cur.moveToFirst();
            lastImage = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID));

        } catch (final Exception e) {
            Timber.i(e, "Error querying the media-store database for last picture captured.");
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        // On any failure lastImage stays 0, so the URI ends in "/0".
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(lastImage));
    }

    /**
     * Get processable image from intent uri.
     *
     * @param uri      Intent data.
     * @param dataIntent Intent.
     * @param activity Activity.
     * @return Image file path.
     */
    public static String getImagePath(final Uri uri, final Intent dataIntent, final Activity activity) {
        Uri imageUri = uri;
        // Fallback order is the explicit URI, then the intent's data, then the newest image in the
        // media store.
        if (null == imageUri && dataIntent != null) {
            imageUri = dataIntent.getData();
        }
        if (null == imageUri) {
            imageUri = getLastCapturedImageUri(activity);
        }
        return FilePathUtils.getFilePathFromUri(imageUri, activity);
    }

    /**
     * Compresses image to the specified size and stores it in the file root directory.
     *
     * @param imagePath of the image to compress.
     * @param quality of the new image.
     * @param maxSize of the new image.
     * @return Path to newly created image file.
     */
    public static String compressImageToFile(String imagePath,
                                             int quality,
                                             long maxSize) {
        if (StringUtils2.isBlank((CharSequence) imagePath) || !FileUtils2.isNonEmptyFile(imagePath)) {
            Timber.d("Can't create small image. File name is invalid.");
            return null;
        }
        boolean sizeMatch = false;
        int qualityValue = quality;
        // An out-of-range quality is only logged. Bitmap.compress then throws
        // IllegalArgumentException, and the catch below turns that into returning imagePath
        // unchanged.
        if (qualityValue < 0 || qualityValue > 100) {
            Timber.d("Cant compress image invalid compression rate");
        }

        Bitmap bitmap = null;
        ByteArrayOutputStream arrayOutputStream = null;
        FileOutputStream outputStream = null;
        try {
            bitmap = ImageResizeUtils.getDownscaledRotatedBitmap(imagePath);
            arrayOutputStream = null;
            // Each pass encodes at the current quality and then lowers it by 10. Starting at 75 it
            // tries 75, 65, ... 5, and the last buffer is written even if it is still above
            // maxSize.
            do {
                arrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, qualityValue, arrayOutputStream);
                arrayOutputStream.flush();
                arrayOutputStream.close();
                qualityValue = qualityValue - 10;
                sizeMatch = arrayOutputStream.size() <= maxSize;
            } while (!sizeMatch && qualityValue >= 0);

            // For "photo.png" this gives "photo_small_" followed by the current millisecond time
            // and ".jpg".
            final String smallFileName =
                    FilePathUtils.getFileNameWithoutExtension(new File(imagePath).getName())
                            + "_small_" + System.currentTimeMillis() + ".jpg";
            final File smallImage =
                    new File(RcsSettings.getInstance().getFileRootDirectory(), smallFileName);
            outputStream = new FileOutputStream(smallImage);
            arrayOutputStream.writeTo(outputStream);
            arrayOutputStream.flush();
            return smallImage.getPath();
        } catch (Exception exception) {
            Timber.i(exception, "Unable to create downscaled image file.");
        } finally {
            if (arrayOutputStream != null) {
                try {
                    arrayOutputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        // Reached only after an exception, so the caller gets the original uncompressed path. Null
        // comes back only for a blank path or an empty file.
        return imagePath;
    }

    /**
     * Compresses image with a quality of 75.
     *
     * @param imagePath of the image to compress.
     * @param maxSize of the new image.
     * @return Path to newly created image file.
     */
    public static String compressImageWithDefaultQuality(String imagePath, long maxSize) {
        return compressImageToFile(imagePath, 75, maxSize);
    }

    /**
     * Inserts a new image entry in media.
     *
     * @return The new uri for the image file
     */
    @Nullable
    public static Uri insertNewImageUri(final Context context) {
        Uri newImageContentUri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, context.getString(R.string.file_transfer_new_image_title));
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            ContentResolver contentResolver = context.getContentResolver();
            // The row holds only a title and the JPEG type. The result is null if the insert
            // returned null or threw.
            newImageContentUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Timber.v("New inserted image has content uri: %1$s", newImageContentUri);
        } catch (Exception e) {
            Timber.i(e, "Error get content uri for new image!");
        }

        return newImageContentUri;
    }

    /**
     * Gets the dimensions for an image file.
     *
     * @param filePath Image file path.
     * @return {@link Resolution} with the image dimensions.
     */
    @NonNull
    public static Resolution getImageDimensions(@NonNull String filePath) {
        // Decode image dimensions without allocating the pixels.
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        // When the file cannot be decoded, BitmapFactory reports -1 for both sides, so the
        // Resolution may hold -1 values.
        return new Resolution(opts.outWidth, opts.outHeight);
    }

    /**
     * Saving bitmap to default file path.
     *
     * @param context Context for thumbnail creation.
     * @param bitmap  to save.
     * @return Path to the bitmap file, null else.
     * @throws Exception if bitmap can't get saved.
     */
    public static String saveBitmapToDefaultFile(Context context, Bitmap bitmap) throws Exception {
        final File f = new File(FilePathUtils.getNewImageFilePath());
        return saveBitmapAsPng(context, f.getParent(), f.getName(), bitmap);
    }

    /**
     * Saving bitmap as PNG into a file.
     *
     * @param context   Context for thumbnail creation.
     * @param imagePath to the file to create.
     * @param imageName of the file to create.
     * @param bitmap    to save.
     * @return Path to the bitmap file, null else.
     * @throws Exception if bitmap can't get saved.
     */
    public static String saveBitmapAsPng(Context context,
                                         String imagePath,
                                         String imageName,
                                         Bitmap bitmap) throws Exception {
        if (bitmap == null || bitmap.isRecycled()) {
            Timber.d("Couldn't save bitmap as PNG. Invalid bitmap.");
            return null;
        }
        FileOutputStream out = null;
        try {
            final File directories = new File(imagePath);
            if (!directories.exists()) {
                final boolean success = directories.mkdirs();
                // A failed mkdirs is only logged. Opening the stream below then throws.
                if (!success) {
                    Timber.d("Save bitmap as png. File directories not created.");
                }
            }
            final String extension = FilePathUtils.getFileExtension(imageName);
            String fileName = imageName;
            // The file is always written as PNG, so any other extension is replaced; for example,
            // "photo.jpg" becomes "photo.png".
            if (!"png".equalsIgnoreCase(extension)) {
                final String nameOnly = FilePathUtils.getFileNameWithoutExtension(imageName);
                fileName = nameOnly + ".png";
            }
            final File file = new File(imagePath, fileName);
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            final String filePath = file.getPath();
            if (MimeType.fromUrl(filePath).isVideo()) {
                ChatUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
            } else {
                // Registers the new file in the media store and builds its thumbnail. A null
                // result there does not affect the saved file or the returned path.
                getThumbnailForFile(filePath, context);
            }
            return file.getPath();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Converts bitmaps to planar YUV 4:2:0 format (Y plane, then V plane, then U plane).
     *
     * @param inputWidth  width of the input bitmap
     * @param inputHeight height of the input bitmap
     * @param bitmap      bitmap
     * @return image
     */
    private static byte[] bitmapToYuv420(final int inputWidth,
                                         final int inputHeight,
                                         final Bitmap bitmap) {
        final int framesize = inputWidth * inputHeight;
        final int[] argb = new int[framesize];
        bitmap.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);

        // Layout is a full-size Y plane followed by quarter-size V and U planes, 1.5 bytes per
        // pixel. For example, a 4x2 image gives 8 Y bytes, V at 8..9 and U at 10..11. Width and
        // height are expected to be even so the chroma planes fill exactly.
        final byte[] yuv = new byte[framesize * 3 / 2];

        int r = 0;
        int g = 0;
        int b = 0;
        int y = 0;
        int u = 0;
        int v = 0;
        int index = 0;
        int yIndex = 0;
        int vIndex = framesize;
        int uIndex = framesize + framesize / 4;

        for (int j = 0; j < inputHeight; j++) {
            for (int i = 0; i < inputWidth; i++) {
                r = (argb[index] & 0xff0000) >> 16;
                g = (argb[index] & 0xff00) >> 8;
                b = (argb[index] & 0xff) >> 0;

                // well known RGB to YUV algorithm
                y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                // With 8-bit inputs these integer formulas give Y in 16..235 and U, V in 16..240.
                // The +128 rounds before the shift by 8.
                u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;

                // Chroma is sampled every other pixel and every other scanline.
                yuv[yIndex++] = (byte) (y < 0 ? 0 : (y > 255 ? 255 : y));
                // index counts across all rows, so for an even width its parity matches the column
                // i. Each 2x2 block contributes one V and one U sample, taken from its top-left
                // pixel.
                if (j % 2 == 0 && index % 2 == 0) {
                    yuv[vIndex++] = (byte) (v < 0 ? 0 : (v > 255 ? 255 : v));
                    yuv[uIndex++] = (byte) (u < 0 ? 0 : (u > 255 ? 255 : u));
                }
                index = index + 1;
            }
        }
        return yuv;
    }

    /**
     * Crops a given bitmap to an oval shape, throwing away unnecessary data.
     * <p/>
     * This method crops the bitmap's center with the given size rectangle's size while cropping away all overlapping edges.
     *
     * @param source       Bitmap to crop.
     * @param targetWidth  Width of the resulting bitmap.
     * @param targetHeight Height of the resulting bitmap.
     * @return A cropped Bitmap.
     */
    public static Bitmap toCircularBitmap(final Bitmap source, int targetWidth, int targetHeight) {
        if (source == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, source.getConfig());

        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final RectF rectF;
        final float finalTargetWidth = (float) targetWidth;
        final float finalTargetHeight = (float) targetHeight;

        canvas.drawARGB(0, 0, 0, 0);
        paint.setAntiAlias(true);
        // Prepare the empty canvas with the oval (rounding)
        rectF = new RectF(0f, 0f, finalTargetWidth, finalTargetHeight);
        // The oval is drawn first as a mask. With SRC_IN, the bitmap drawn next keeps only the
        // pixels where the oval is opaque, so the two draws cannot be swapped.
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Center-crop the input bitmap to the target aspect ratio
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        // The smaller ratio gives the largest source rectangle with the target's aspect that still
        // fits. For example, a 400x300 source and a 100x100 target give factor 3 and source rect
        // (50, 0, 350, 300).
        float factor = Math.min((float) sourceWidth / finalTargetWidth, (float) sourceHeight / finalTargetHeight);
        int widthInSource = (int) ((factor * finalTargetWidth) / 2);
        int heightInSource = (int) ((factor * finalTargetHeight) / 2);
        canvas.drawBitmap(source, new Rect(sourceWidth / 2 - widthInSource, sourceHeight / 2 - heightInSource, sourceWidth / 2 + widthInSource, sourceHeight / 2 + heightInSource), new RectF(0, 0, finalTargetWidth, finalTargetHeight), paint);

        return output;
    }

    /**
     * Converts the bitmap image into a camera frame.
     *
     * @param image image to convert
     * @return camera frame
     */
    @NonNull
    public static CameraFrame bitmapToYuvFrame(Bitmap image) {
        // The frame carries the bitmap's own width and height, matching the plane sizes in the
        // buffer.
        return new CameraFrame(bitmapToYuv420(image.getWidth(), image.getHeight(), image), image.getWidth(), image.getHeight());
    }
}
