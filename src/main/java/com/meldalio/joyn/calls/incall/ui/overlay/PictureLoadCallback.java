/*
 * Picasso target that puts a picture into the overlay menu's picture item, labelled with the
 * remote number. The final bitmap, or a placeholder or error drawable that is bitmap-backed,
 * replaces the current picture item. Any other drawable type leaves the menu as it was.
 */
package com.meldalio.joyn.calls.incall.ui.overlay;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.meldalio.joyn.calls.precall.ui.PreCallOption;

final class PictureLoadCallback implements Target {

    final InCallOverlay overlay;

    PictureLoadCallback(InCallOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        // Removing first means a later result, such as the loaded bitmap after the placeholder
        // from onPrepareLoad, replaces the picture item instead of adding a second one.
        overlay.overlayMenu.removeItem(PreCallOption.PICTURE.getViewId());
        overlay.overlayMenu.addImageItem(PreCallOption.PICTURE.getViewId(), bitmap, overlay.remoteNumber);
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        // Only a BitmapDrawable can be shown, because addImageItem takes a Bitmap.
        if (drawable instanceof BitmapDrawable) {
            overlay.overlayMenu.removeItem(PreCallOption.PICTURE.getViewId());
            overlay.overlayMenu.addImageItem(PreCallOption.PICTURE.getViewId(), ((BitmapDrawable) drawable).getBitmap(), overlay.remoteNumber);
        }
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            overlay.overlayMenu.removeItem(PreCallOption.PICTURE.getViewId());
            overlay.overlayMenu.addImageItem(PreCallOption.PICTURE.getViewId(), ((BitmapDrawable) drawable).getBitmap(), overlay.remoteNumber);
        }
    }

}
