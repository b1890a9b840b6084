/*
 * Wraps an avatar bitmap, rendered once, in a drawable of a fixed AvatarSize. ContactAvatarBuilder
 * collects the colour key, name, text size and placeholder, and its build passes itself to the
 * private constructor. The constructor sizes the base drawable and then renders the avatar through
 * AvatarBitmapBuilder at the base's pixel size. Drawing only copies that bitmap, and getAvatar
 * hands it to callers that need a Bitmap.
 */
package com.meldalio.joyn.contacts.profile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;

import com.meldalio.joyn.R;

public final class ContactAvatarDrawable extends BaseAvatarDrawable {

    private ContactAvatarBuilder builder;
    private Bitmap avatar;

    private ContactAvatarDrawable(ContactAvatarBuilder builder) {
        super(builder.context, builder.size);
        this.builder = builder;

        final int width = getWidth();
        final int height = getHeight();

        // The text colour is reset to white and the background comes from the builder's palette
        // colour; if allocation fails, build returns null and avatar stays null.
        this.avatar = AvatarBitmapBuilder.create(this.builder.context).setName(this.builder.displayName)
                .setPhoto(this.builder.bitmap).setBackgroundColor(this.builder.color)
                .setSize(width, height).setTextSizeRes(this.builder.textSizeRes).resetTextColor()
                .setPlaceholder(this.builder.placeholderRes).build();
    }

    public static ContactAvatarBuilder builder(Context context, String preferredName) {
        return new ContactAvatarBuilder(context, preferredName);
    }

    public final Bitmap getAvatar() {
        return avatar;
    }

    @Override
    protected final void drawContent(Canvas canvas, Paint bitmapPaint) {
        // A null avatar draws nothing onto the base drawable's internal canvas.
        if (avatar != null)
            canvas.drawBitmap(avatar, 0, 0, bitmapPaint);
    }

    /**
     * Nothing is redrawn when a colour filter is set; the avatar stays as it was built.
     */
    @Override
    protected final void onColorFilterChanged(ColorFilter colorFilter) {

    }

    public static final class ContactAvatarBuilder {
        private String displayName;
        private Context context;
        private Bitmap bitmap;
        private int placeholderRes = R.drawable.ic_profile_unknown;
        private int textSizeRes = R.dimen.round_profile_view_textSize;
        private int color;
        private AvatarSize size = AvatarSize.NORMAL;

        private ContactAvatarBuilder(Context context, String preferredName) {
            this.context = context;
            // The background colour is fixed here from the last character of preferredName,
            // separately from the display name used for initials; for example, a number ending in
            // 8 picks PALETTE[5].
            this.color = colorFor(preferredName);
        }

        public final ContactAvatarBuilder setPlaceholder(int placeholderRes) {
            this.placeholderRes = placeholderRes;
            return this;
        }

        public final ContactAvatarBuilder setSize(AvatarSize size) {
            this.size = size;
            return this;
        }

        public final ContactAvatarBuilder setTextSize(int resId) {
            this.textSizeRes = resId;
            return this;
        }

        public final ContactAvatarBuilder setDisplayName(String name) {
            this.displayName = name;
            return this;
        }

        public final ContactAvatarDrawable build() {
            return new ContactAvatarDrawable(this);
        }
    }
}
