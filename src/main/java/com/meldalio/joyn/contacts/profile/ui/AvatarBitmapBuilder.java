/*
 * Renders an avatar into a new ARGB_8888 bitmap through a fluent chain that starts with create and
 * ends with build. create fills in density-scaled defaults (16sp text, a 48dp square), the setters
 * overwrite that state, and build reads it once. build picks one of three renderings in a fixed
 * priority: a centre-cropped photo, then the initials found by setName over the background colour,
 * then a placeholder icon tinted with the text colour over the background. If the bitmap cannot be
 * allocated, build returns null.
 */
package com.meldalio.joyn.contacts.profile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.ViewUtils;
import timber.log.Timber;

/**
 * Builds avatar bitmap.
 */
public final class AvatarBitmapBuilder {

    private static String fontFamily = "sans-serif-medium";

    private static int textSizeSp = 16;

    /**
     * Stays null until setName finds a name whose first word starts with a letter, and build draws
     * initials only when this is non-blank.
     */
    private String initials;
    /**
     * Used both for the initials and as the tint of the placeholder icon; only resetTextColor
     * writes it, and always back to white.
     */
    private int textColor = Color.WHITE;
    private int backgroundColor = Color.TRANSPARENT;

    private int textSize;
    private int width;
    private int height;

    /**
     * Drawn when there is neither a photo nor initials; build casts the loaded drawable to
     * BitmapDrawable, so this must be a bitmap resource.
     */
    private int placeholderRes = R.drawable.ic_profile_unknown;    
    private Bitmap photo;
    private Context context;

    private AvatarBitmapBuilder(Context context) {
        this.context = context;
    }

    public static AvatarBitmapBuilder create(Context context) {
        AvatarBitmapBuilder avatarBitmapBuilder = new AvatarBitmapBuilder(context);
        // Scales the 16sp default to pixels for the current display, so text follows the user's
        // font size; setTextSizeRes and setSize can replace both defaults later.
        avatarBitmapBuilder.textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, avatarBitmapBuilder.context.getResources().getDisplayMetrics());
        avatarBitmapBuilder.width = avatarBitmapBuilder.height = ViewUtils.dpToPx(avatarBitmapBuilder.context, 48f);
        return avatarBitmapBuilder;
    }

    public final AvatarBitmapBuilder setPhoto(Bitmap photo) {
        this.photo = photo;

        return this;
    }

    public final AvatarBitmapBuilder setPlaceholder(int placeholder) {
        this.placeholderRes = placeholder;

        return this;
    }
    
    /**
     * Keeps at most two initials, the first character of the first and of the last space-separated
     * word, each only if it is a letter. Example: "  anna maria smith " splits to anna, maria,
     * smith and gives "AS"; "anna 2nd" gives "A"; "#team" leaves the initials as they were.
     */
    public final AvatarBitmapBuilder setName(String name) {
        if (!StringUtils2.isBlank(name)) {
            String[] names = name.trim().split(" ");
            if (names.length > 0) {
                char ch = names[0].trim().charAt(0);
                if (Character.isLetter(ch)) {
                    String tempInitials = String.valueOf(ch);
                    if (names.length > 1) {
                        ch = names[names.length - 1].trim().charAt(0);
                        if (Character.isLetter(ch)) {
                            tempInitials += ch;
                        }
                    }
                    this.initials = tempInitials.toUpperCase();
                }
            }
        }
        return this;
    }

    public final Bitmap build() {

        Bitmap bitmap = null;
        try {
            // An out-of-memory error is caught and logged, and build then returns null, so callers
            // must accept a missing bitmap.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Timber.d(e,"Error creating contact photo bitmap.");
            return null;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Draw photo, initials or placeholder within the bitmap bounds.
        Rect imageBounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (photo != null) {
            // If photo is not equal image size, cut by centre
            float photoWidth = photo.getWidth();
            float photoHeight = photo.getHeight();
            float imageWidth = imageBounds.width();
            float imageHeight = imageBounds.height();
            float xScale = imageWidth / photoWidth;
            float yScale = imageHeight / photoHeight;
            float finalScale;
            int dx, dy;
            int intScaledWidth, intScaledHeight;
            // Set final image scale so that the aspect ratio of the image is preserved 
            finalScale = xScale >= yScale ? xScale : yScale; 

            float scaledWidth = photoWidth * finalScale;
            // The crop offset is half the overflow, rounded up: (192 - 96) / 2 = 48 on x and 0 on
            // y in the example above.
            dx = (int) Math.ceil((scaledWidth - imageWidth) / 2);
            float scaledHeight = photoHeight * finalScale;
            dy = (int) Math.ceil((scaledHeight - imageHeight) / 2);
            intScaledWidth = (int) Math.ceil(scaledWidth);
            intScaledHeight = (int) Math.ceil(scaledHeight);

            Bitmap tempPhoto;
            tempPhoto = Bitmap.createScaledBitmap(photo, intScaledWidth, intScaledHeight, true);
            tempPhoto = Bitmap.createBitmap(tempPhoto, dx, dy, (int) imageWidth, (int) imageHeight);
            tempPhoto.setHasAlpha(true);
            canvas.drawBitmap(tempPhoto, imageBounds, imageBounds, bitmapPaint);
            bitmapPaint.setXfermode(null);
        } else if (!StringUtils2.isBlank(this.initials)) {
            bitmapPaint.setColor(backgroundColor);
            canvas.drawRect(imageBounds, bitmapPaint);

            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

            textPaint.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);

            // Build text path
            float textHeight = textPaint.descent() - textPaint.ascent();
            // A square with a side equal to the line height is centred in the canvas, so its
            // horizontal middle is half the canvas width.
            float left = (canvas.getWidth() - textHeight) / 2;
            float top = (canvas.getHeight() - textHeight) / 2;
            RectF bounds = new RectF(left, top, left + textHeight, top + textHeight);

            Path textPath = new Path();

            // With centre alignment, x is half the canvas width minus 1, and the baseline is the
            // box top plus the ascent depth plus 1, so the text sits one pixel left of and one
            // pixel below the exact centre.
            textPaint.getTextPath(initials, 0, initials.length(), bounds.left + textHeight / 2 - 1f,
                    bounds.top - textPaint.ascent() + 1f, textPath);
            textPath.close();
            canvas.drawPath(textPath, textPaint);
        } else {
            Drawable placeholderDrawable = ContextCompat.getDrawable(context, placeholderRes);
            Bitmap placeholderBitmap = ((BitmapDrawable) placeholderDrawable).getBitmap();

            // The icon is stretched to exactly half the width and half the height, each axis on
            // its own, so the icon's aspect ratio is kept only when it matches the bitmap's.
            float targetWidth = imageBounds.width() / 2f;
            float targetHeight = imageBounds.height() / 2f;

            float scaleX = targetWidth / placeholderBitmap.getWidth();
            float scaleY = targetHeight / placeholderBitmap.getHeight();

            Matrix scale = new Matrix();
            scale.postScale(scaleX, scaleY);
            // Moves the scaled icon so its centre matches the bitmap centre: for 96x96 bounds the
            // target is 48x48 and the offset is 48 - 24 = 24 on both axes.
            scale.postTranslate(imageBounds.right / 2f - targetWidth / 2f,
                    imageBounds.bottom / 2f - targetHeight / 2f);

            // Draw background
            bitmapPaint.setColor(backgroundColor);
            canvas.drawRect(imageBounds, bitmapPaint);

            // draw icon
            Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // SRC_IN keeps the icon's alpha and replaces its colours with textColor, so the shape
            // is drawn as a single solid tint.
            iconPaint.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN));
            placeholderBitmap.setHasAlpha(true);
            canvas.drawBitmap(placeholderBitmap, scale, iconPaint);
        }

        return bitmap;
    }

    public final AvatarBitmapBuilder resetTextColor() {
        this.textColor = Color.WHITE;
        return this;
    }

    public final AvatarBitmapBuilder setBackgroundColor(@ColorInt int color) {
        this.backgroundColor = color;
        return this;
    }

    public final AvatarBitmapBuilder setTextSizeRes(int textResId) {
        this.textSize = this.context.getResources().getDimensionPixelSize(textResId);
        return this;
    }

    /**
     * Values are pixels and go straight to Bitmap.createBitmap, which rejects zero or negative
     * sizes.
     */
    public final AvatarBitmapBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }
}
