/*
 * Wires the send button to showSendDialog on top of the base bindings, and undoes it on unbind.
 */
package com.meldalio.joyn.malmal.ui.activities;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class MalmalActivity_ViewBinding extends PaintingActivity_ViewBinding {
    private MalmalActivity target;
    private View sendButton;

    @UiThread
    public MalmalActivity_ViewBinding(MalmalActivity target, View source) {
        super(target, source);
        this.target = target;

        View view;
        // Fails with an exception naming the method if the layout has no send button.
        view = Utils.findRequiredView(source, R.id.malmal_btn_send, "method 'showSendDialog'");
        sendButton = view;
        view.setOnClickListener(new SendClickListener(this, target));
    }

    @Override
    public void unbind() {
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
        
        // Removing the listener drops its reference to the activity; the base fields are cleared
        // afterwards by super.unbind.
        sendButton.setOnClickListener(null);
        sendButton = null;

        super.unbind();
    }

}
