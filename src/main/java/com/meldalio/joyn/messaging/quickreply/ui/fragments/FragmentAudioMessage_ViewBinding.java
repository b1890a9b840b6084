/*
 * Binds the audio fragment's three views into its fields and routes clicks on the play view to its
 * play method. The binder keeps the target and the clicked view so that unbind can clear the
 * fields and detach the listener; it may be unbound only once.
 */
package com.meldalio.joyn.messaging.quickreply.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.TextSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ui.widget.TintingProgressBar;

public class FragmentAudioMessage_ViewBinding implements Unbinder {
  private FragmentAudioMessage target;

  private View playView;

  @UiThread
  public FragmentAudioMessage_ViewBinding(final FragmentAudioMessage target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks this id, naming the field and method in the message.
    view = Utils.findRequiredView(source, R.id.quick_reply_audio_play, "field 'playSwitcher' and method 'play'");
    target.playSwitcher = Utils.castView(view, R.id.quick_reply_audio_play, "field 'playSwitcher'", ImageSwitcher.class);
    // Kept so unbind can remove the click listener from this view.
    playView = view;
    view.setOnClickListener(new AudioPlayClickListener(this, target));
    target.timerSwitcher = Utils.findRequiredViewAsType(source, R.id.quick_reply_audio_timer, "field 'timerSwitcher'", TextSwitcher.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.quick_reply_audio_progress, "field 'progressBar'", TintingProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentAudioMessage target = this.target;
    // A second unbind throws, because the target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playSwitcher = null;
    target.timerSwitcher = null;
    target.progressBar = null;

    playView.setOnClickListener(null);
    playView = null;
  }
}
