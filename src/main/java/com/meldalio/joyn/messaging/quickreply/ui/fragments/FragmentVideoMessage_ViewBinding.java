/*
 * ButterKnife binding for FragmentVideoMessage: the constructor finds the preview, texture, play
 * button and full-screen views and stores them on the fragment. It installs one click listener per
 * clickable view, each forwarding to a fragment method. The three clicked views are also kept
 * here, so unbind can detach their listeners after clearing the fragment's fields.
 */
package com.meldalio.joyn.messaging.quickreply.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class FragmentVideoMessage_ViewBinding implements Unbinder {
  private FragmentVideoMessage target;

  private View videoContentView;

  private View playButtonView;

  private View fullScreenView;

  @UiThread
  public FragmentVideoMessage_ViewBinding(FragmentVideoMessage target, View source) {
    this.target = target;

    View view;
    target.preview = Utils.findRequiredViewAsType(source, R.id.quick_reply_video_preview, "field 'preview'", ImageView.class);
    // The view is looked up once and then cast, because it serves both as the videoTexture field
    // and as the pause click target.
    view = Utils.findRequiredView(source, R.id.quick_reply_video_content, "field 'videoTexture" +
        "' and method 'pause'");
    target.videoTexture = Utils.castView(view, R.id.quick_reply_video_content, "field 'videoTexture\'", TextureView.class);
    videoContentView = view;
    view.setOnClickListener(new VideoPauseClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.quick_reply_video_play, "field 'btnPlay' and" +
        " method 'play'");
    target.btnPlay = Utils.castView(view, R.id.quick_reply_video_play, "field 'btnPlay'", ImageView.class);
    playButtonView = view;
    view.setOnClickListener(new VideoPlayClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.quick_reply_video_full_screen, "method " +
        "'onFullScreenClick'");
    // The full-screen view has no field on the fragment, so only this binding holds it.
    fullScreenView = view;
    view.setOnClickListener(new VideoFullScreenClickListener(this, target));
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentVideoMessage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.preview = null;
    target.videoTexture = null;
    target.btnPlay = null;

    // Removing the listeners stops taps after unbind from reaching a fragment whose view fields
    // are now null.
    videoContentView.setOnClickListener(null);
    videoContentView = null;
    playButtonView.setOnClickListener(null);
    playButtonView = null;
    fullScreenView.setOnClickListener(null);
    fullScreenView = null;
  }
}
