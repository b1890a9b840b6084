/*
 * Loads the image once when the screen is created and hands it to the crop widget. A button tap
 * then reads the widget's cropped bitmap, writes it out and ends the screen. Loading and saving
 * each turn a failure into null, and null becomes RESULT_CANCELED, so the caller gets a uri only
 * when a file was written.
 */
package com.meldalio.joyn.camera.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.rcslib.ui.widget.CropView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * Crops the image given as the intent's data. Done writes the cropped part to a JPEG file in the
 * cache and returns its uri as the result's data; cancel, back, or an image that cannot be read
 * return RESULT_CANCELED.
 */
public class CropActivity extends AppCompatActivity implements View.OnClickListener {

    private CropView cropView;

    public static Intent newIntent(Context context, Uri imageUri) {
        return new Intent(context, CropActivity.class).setData(imageUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RcsApplication.getRcsComponent().inject(this);
        setContentView(R.layout.crop_activity);
        cropView = findViewById(R.id.crop_view);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
        findViewById(R.id.crop_done).setOnClickListener(this);

        // A null uri, a stream that cannot be opened or data the decoder rejects all arrive here
        // as null.
        Bitmap bitmap = loadBitmap(getIntent().getData());
        if (bitmap == null) {
            Timber.w("Nothing to crop: %s", getIntent().getData());
            setResult(RESULT_CANCELED);
            finish();
            // The return keeps setBitmap from running on a finishing screen with no image.
            return;
        }
        cropView.setBitmap(bitmap);
    }

    @Override
    public void onClick(View view) {
        // Only the done button saves; any other view using this listener, here the cancel button,
        // cancels.
        if (view.getId() == R.id.crop_done) {
            Uri cropped = saveBitmap(cropView.getCroppedBitmap());
            if (cropped != null) {
                setResult(RESULT_OK, new Intent().setData(cropped));
            } else {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        // The stream is closed on every path, also after a failed decode.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            Timber.w(e, "Could not read the image to crop");
            return null;
        }
    }

    private Uri saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The millisecond timestamp gives crops made at different times their own cache files.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 on the 0 to 100 JPEG scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return Uri.fromFile(file);
        } catch (IOException e) {
            Timber.w(e, "Could not save the cropped image");
            return null;
        }
    }
}
