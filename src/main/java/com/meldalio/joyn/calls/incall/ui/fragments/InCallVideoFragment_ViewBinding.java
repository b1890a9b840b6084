/*
 * Binds the three views InCallVideoFragment uses (the thumbnail ImageView, the play ImageView and
 * the TextureView) on top of the parent binding. It attaches click listeners to the play button
 * and the texture view, each listener holding this binding and the fragment. unbind sets the
 * fields and listeners to null before calling the parent, and a second call throws
 * IllegalStateException.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.support.annotation.UiThread;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class InCallVideoFragment_ViewBinding extends InCallContentShareFragment_ViewBinding {
    private InCallVideoFragment target;
    private View playButtonView;
    private View contentPreviewView;

    @UiThread
    public InCallVideoFragment_ViewBinding(final InCallVideoFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;

        target.mVideoPreview = Utils.findRequiredViewAsType(source, R.id.inc_call_video_preview, "field 'mVideoPreview'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.in_call_video_play, "field 'mPlayBtn' and method 'play'");
        target.mPlayBtn = Utils.castView(view, R.id.in_call_video_play, "field 'mPlayBtn'", ImageView.class);
        // The raw views are kept because unbind still needs them to detach the listeners after the
        // fragment's fields are cleared.
        playButtonView = view;
        view.setOnClickListener(new VideoPlayClickListener(this, target));
        // The description text names both the field and the click method, so a missing view
        // reports which binding failed.
        view = Utils.findRequiredView(source, R.id.in_call_content_preview,
                "field 'mTextureView' and method 'toggleVideoPlayback'");
        target.mTextureView = Utils.castView(view, R.id.in_call_content_preview, "field 'mTextureView'", TextureView.class);
        contentPreviewView = view;
        view.setOnClickListener(new VideoToggleClickListener(this, target));
    }
    @Override
    public void unbind() {
        InCallVideoFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mVideoPreview = null;
        target.mPlayBtn = null;
        target.mTextureView = null;

        playButtonView.setOnClickListener(null);
        playButtonView = null;
        contentPreviewView.setOnClickListener(null);
        contentPreviewView = null;

        super.unbind();
    }

}
