/*
 * ButterKnife view binding for PostCallActivity: the constructor looks up each annotated view in
 * the given source view and assigns it to the matching package-private field, and unbind nulls
 * those same fields. Both methods must cover the same ten fields.
 */
package com.meldalio.joyn.calls.postcall.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ui.widget.AudioWaveView;
import com.meldalio.joyn.messaging.chat.ui.widget.ChatCustomEditText;
import com.meldalio.rcslib.ui.mediamenu.EmojiMenuContainer;

public class PostCallActivity_ViewBinding implements Unbinder {
    private PostCallActivity target;

    @UiThread
    public PostCallActivity_ViewBinding(PostCallActivity target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the field if the view is missing or of the wrong
        // type, so a layout change surfaces here at bind time.
        target.counter = Utils.findRequiredViewAsType(source, R.id.postcall_counter, "field \'counter\'", TextView.class);
        target.input = Utils.findRequiredViewAsType(source, R.id.postcall_input, "field \'input\'", ChatCustomEditText.class);
        // Plain View fields need no type check, so findRequiredView is used instead of the typed
        // variant.
        target.micButton = Utils.findRequiredView(source, R.id.postcall_btn_mic, "field \'micButton\'");
        target.media = Utils.findRequiredView(source, R.id.postcall_btn_media, "field \'media\'");
        target.clearButton = Utils.findRequiredView(source, R.id.postcall_btn_clear, "field \'clearButton\'");
        target.sendButton = Utils.findRequiredView(source, R.id.postcall_btn_send, "field \'sendButton\'");
        target.audioWaveView = Utils.findRequiredViewAsType(source, R.id.postcall_wave, "field \'audioWaveView\'", AudioWaveView.class);
        target.waveTimer = Utils.findRequiredViewAsType(source, R.id.postcall_wave_timer, "field \'waveTimer\'", TextView.class);
        target.rootView = Utils.findRequiredView(source, R.id.postcall, "field \'rootView\'");
        target.emojiMenuContainer = Utils.findRequiredViewAsType(source, R.id.emoji_menu, "field \'emojiMenuContainer\'", EmojiMenuContainer.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        PostCallActivity target = this.target;
        // A binding can be cleared once only; a second unbind throws instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Dropping the reference first keeps this binder from holding the activity after
        // unbinding.
        this.target = null;

        target.counter = null;
        target.input = null;
        target.micButton = null;
        target.media = null;
        target.clearButton = null;
        target.sendButton = null;
        target.audioWaveView = null;
        target.waveTimer = null;
        target.rootView = null;
        target.emojiMenuContainer = null;
    }
}
