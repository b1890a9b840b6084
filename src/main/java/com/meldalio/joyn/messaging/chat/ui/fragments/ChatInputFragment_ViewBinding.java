/*
 * Links ChatInputFragment to its layout. The constructor looks up each view by id, stores it in
 * the fragment's field and attaches listeners that forward mic, media, clear and send events to
 * the fragment's methods. Each required lookup throws when its view is missing or has the wrong
 * type. unbind nulls the fields and detaches every listener. It works once, and a second call
 * throws IllegalStateException.
 */
package com.meldalio.joyn.messaging.chat.ui.fragments;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ui.widget.AudioWaveView;
import com.meldalio.joyn.messaging.chat.ui.widget.ChatCustomEditText;

public class ChatInputFragment_ViewBinding implements Unbinder {
  private ChatInputFragment target;

  /**
   * The listened-to views are kept here so that unbind can still detach their listeners after the
   * fragment's fields are nulled.
   */
  private View micView;
  private View mediaView;
  private View clearView;
  private View sendView;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public ChatInputFragment_ViewBinding(final ChatInputFragment target, View source) {
    this.target = target;

    target.counter = Utils.findRequiredViewAsType(source, R.id.chat_input_counter, "field 'counter'", TextView.class);
    target.textInput = Utils.findRequiredViewAsType(source, R.id.chat_input_text_input, "field 'textInput'", ChatCustomEditText.class);
    View view;
    // The mic gets three listeners: click, long click and touch.
    view = Utils.findRequiredView(source, R.id.chat_input_btn_mic, "field 'btnMic', method 'onMicClick', method 'onMicLongPress', and method 'onMicTouch'");
    target.btnMic = view;
    micView = view;
    // DebouncingOnClickListener ignores a click that fires in quick succession after another, so
    // one tap cannot trigger the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMicClick();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // The fragment's return value decides whether the long click counts as consumed.
        return target.onMicLongPress();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // When onMicTouch returns true, the touch is consumed and the view's own handling does not
        // see it.
        return target.onMicTouch(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.chat_input_btn_media, "field 'btnMedia' and method 'onMediaClick'");
    target.btnMedia = view;
    mediaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMediaClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.chat_input_btn_clear, "field 'btnClear' and method 'onClearClick'");
    target.btnClear = view;
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.chat_input_btn_send, "field 'btnSend' and method 'onSendClick'");
    target.btnSend = view;
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClick(p0);
      }
    });
    target.wave = Utils.findRequiredViewAsType(source, R.id.chat_input_wave, "field 'wave'", AudioWaveView.class);
    target.waveTimer = Utils.findRequiredViewAsType(source, R.id.chat_input_wave_timer, "field 'waveTimer'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatInputFragment target = this.target;
    // A second unbind finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The target is cleared before any field, so a repeated call is detected even if an earlier
    // one stopped partway.
    this.target = null;

    target.counter = null;
    target.textInput = null;
    target.btnMic = null;
    target.btnMedia = null;
    target.btnClear = null;
    target.btnSend = null;
    target.wave = null;
    target.waveTimer = null;

    // Removing the listeners drops the views' references back to the fragment.
    micView.setOnClickListener(null);
    micView.setOnLongClickListener(null);
    micView.setOnTouchListener(null);
    micView = null;
    mediaView.setOnClickListener(null);
    mediaView = null;
    clearView.setOnClickListener(null);
    clearView = null;
    sendView.setOnClickListener(null);
    sendView = null;
  }
}
