/*
 * Shows progress and a preview image while a panorama is processed, and passes back and cancel
 * taps to the hosting activity. The host must implement ProcessingListener. Processing is started
 * through the listener only after the views are bound. The host then pushes progress and the
 * preview bitmap back through updateProgress and showPreview, which work only while the view
 * exists.
 */
package com.meldalio.joyn.panorama.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.meldalio.joyn.R;
import com.meldalio.joyn.camera.ui.widget.CaptureImageView;
import com.meldalio.rcslib.ui.widget.TintImageView;

public class PanoramaProcessingFragment extends Fragment implements View.OnClickListener {

    /**
     * startProcessing is called each time the view is created; the other two callbacks are called
     * on button taps.
     */
    public interface ProcessingListener {
        void startProcessing();
        void cancelProcessing();
        void goBack();
    }

    @BindView(R.id.pano_process_progress)
    ProgressBar processingProgress;

    @BindView(R.id.pano_processing_preview)
    ImageView processingPreview;

    @BindView(R.id.pano_processing_back)
    TintImageView backButton;

    @BindView(R.id.pano_processing_cancel)
    TintImageView cancelButton;

    @BindView(R.id.camera_capture)
    CaptureImageView cameraButton;

    private Unbinder unbinder;

    private ProcessingListener listener;

    public static PanoramaProcessingFragment newInstance() {
        return new PanoramaProcessingFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the listener fails on attach rather than later at the
        // first callback.
        if (context instanceof ProcessingListener) {
            listener = (ProcessingListener) context;
        } else {
            throw new ClassCastException(context.toString() +
                    " must implement " + ProcessingListener.class.getSimpleName());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pano_processing_cancel) {
            listener.cancelProcessing();
        } else if (v.getId() == R.id.pano_processing_back) {
            listener.goBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panorama_processing, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, view);

        // SRC_IN keeps the progress drawable's shape and replaces its color with green070.
        processingProgress.getProgressDrawable().setColorFilter(ContextCompat
                .getColor(getContext(), R.color.green070), PorterDuff.Mode.SRC_IN);

        // Only back and cancel get this listener, so onClick sees just those two ids.
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        cameraButton.setMax(1L);

        // This call comes last, so any progress or preview the host sends back finds the views
        // already bound.
        listener.startProcessing();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Valid only between onViewCreated and onDestroyView, because unbind sets the bound fields to
     * null.
     */
    public final void updateProgress(final int progress) {
        processingProgress.setProgress(progress);
    }

    public final void showPreview(final Bitmap previewBitmap) {
        processingPreview.setImageBitmap(previewBitmap);
    }
}
