/*
 * Shows a stored panorama full screen and lets the user pan it by dragging or by turning the
 * device. The file path comes from the launch intent and is loaded into a cylindrical panorama
 * view. Gyroscope readings run only between onResume and onPause. When the activity is launched
 * through createPreviewIntent, send and cancel buttons are overlaid. Either button ends the
 * activity with a result, and send hands the file path back to the caller.
 */
package com.meldalio.joyn.panorama.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meldalio.joyn.R;
import com.meldalio.joyn.panorama.GyroscopeListener;
import com.meldalio.joyn.panorama.PanoramaSensors;
import com.meldalio.joyn.panorama.ui.widget.CylindricPanoramaView;

import java.io.File;

import timber.log.Timber;

public class PanoramaViewerActivity extends Activity
        implements View.OnClickListener, View.OnTouchListener, GyroscopeListener.GyroscopeCallback {

    private static final String EXTRA_FILE_PATH = "panoviewer.file.path";

    private static final String EXTRA_SHOW_OPTIONS = "panoviewer.show.options";

    private String filePath;

    private float lastX;

    private float lastY;

    private CylindricPanoramaView panoramaView;

    private PanoramaSensors panoramaSensors;

    /**
     * Opens the viewer without preview actions, so the activity never sets a result of its own.
     */
    public static void start(Context context, String filePath) {
        Intent intent = new Intent(context, PanoramaViewerActivity.class);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        context.startActivity(intent);
    }

    /**
     * Adds the send and cancel buttons. Their result only reaches a caller that starts this intent
     * for a result.
     */
    public static Intent createPreviewIntent(Context context, String filePath) {
        Intent intent = new Intent(context, PanoramaViewerActivity.class);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        intent.putExtra(EXTRA_SHOW_OPTIONS, true);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);

        // A missing or empty path closes the activity before any view or sensor is created.
        if (TextUtils.isEmpty(filePath)) {
            Timber.e("Invalid panorama file path = %s", filePath);
            finish();
            return;
        }

        boolean showOptions = getIntent()
                .getBooleanExtra(EXTRA_SHOW_OPTIONS, false);

        File file = new File(filePath);

        panoramaSensors = new PanoramaSensors.PanoramaSensorsBuilder()
                .withGyroscope(this, true)
                .build();

        panoramaView = new CylindricPanoramaView(this);
        panoramaView.setOnTouchListener(this);
        panoramaView.showFile(file);

        RelativeLayout contentContainer = new RelativeLayout(this);
        contentContainer.addView(panoramaView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        setContentView(contentContainer);

        // Inflating with attachToRoot set to true returns the container itself. The button lookups
        // below therefore search the whole content, and the buttons overlay the panorama.
        if (showOptions) {
            LayoutInflater inflater = getLayoutInflater();
            View actionsView = inflater.inflate(R.layout.panorama_preview_actions, contentContainer, true);
            actionsView.findViewById(R.id.pano_preview_send).setOnClickListener(this);
            actionsView.findViewById(R.id.pano_preview_cancel).setOnClickListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        panoramaSensors.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sensors start on resume and stop on pause, so the gyroscope runs only while the viewer
        // is in the foreground.
        panoramaSensors.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the view is not created when onCreate finishes early on an invalid path
        if (panoramaView != null) {
            panoramaView.release();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pano_preview_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.pano_preview_send) {
            Intent intent = new Intent();
            // The result carries the original path as the intent data, plus an action string the
            // caller can match on.
            intent.setData(Uri.parse(filePath));
            intent.setAction("action_camera_picture");

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float currentX = event.getX();
        float currentY = event.getY();

        // Only move events pan the view. Down and up events just record the point, so a new drag
        // starts from where the finger lands. Example: a move from x 100 to x 200 gives dx 30, and
        // the view scrolls by -30.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = (currentX - lastX) * 0.3f;
            float dy = (currentY - lastY) * 0.3f;

            panoramaView.onScroll(-dx, -dy);
        }

        lastX = currentX;
        lastY = currentY;

        // Returning true consumes the down event, which is what keeps the following move events
        // coming to this view.
        return true;
    }

    @Override
    public final void onSensorUnavailable(PanoramaSensors.SensorType sensorType) {
        Timber.w("%s is not available!", sensorType.getDisplayName());
    }

    @Override
    public final void onRotationChanged(float yaw, float pitch, float roll) {
        // Only pitch drives the pan; yaw and roll are ignored.
        panoramaView.scrollBy(pitch);
    }
}
