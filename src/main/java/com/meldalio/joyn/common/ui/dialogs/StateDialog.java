/*
 * Shows a background-less modal with an optional image and message, plays an optional animation on
 * the image, and can close itself after a delay. The Builder holds resource ids and the delay. The
 * onCreate method copies them into the views and fields, show attaches the animation and schedules
 * a DismissStateDialogRunnable, and dismiss clears the animation before closing.
 */
package com.meldalio.joyn.common.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalio.joyn.R;

/**
 * Communicates an application state to the user.
 */
public final class StateDialog extends Dialog {
    /**
     * Milliseconds until automatic dismissal; 0 or less leaves the dialog open until it is
     * dismissed by other code.
     */
    protected int delay;
    private ImageView imageView;
    private TextView messageView;
    private Animation animation;
    private final Builder builder;

    private StateDialog(Builder builder) {
        // apply style without background
        super(builder.context, R.style.joyn_Theme_Dialog_NoBackground);
        this.builder = builder;
    }

    /**
     * Accepts null; used both before a new animation is attached and when the dialog closes.
     */
    private static void stopAnimation(ImageView imageView) {
        if (imageView != null && imageView.getAnimation() != null) {
            imageView.clearAnimation();
        }
    }

    @Override
    public final void dismiss() {
        stopAnimation(imageView);
        super.dismiss();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_state_dialog);
        imageView = (ImageView) findViewById(R.id.modal_state_dialog_image);
        // A resource id of 0, the builder default, hides the image instead of loading it; the same
        // rule applies to the message below.
        if (builder.imageRes > 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(builder.imageRes);
        } else {
            imageView.setVisibility(View.GONE);
        }
        messageView = (TextView) findViewById(R.id.modal_state_dialog_message);
        if (builder.messageRes > 0) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(builder.messageRes);
        } else {
            messageView.setVisibility(View.GONE);
        }
        delay = builder.delay;
        animation = builder.animation;
    }

    @Override
    public final void show() {
        // Called first because Dialog.show runs onCreate on first display, so imageView and delay
        // are filled in before they are read.
        super.show();
        ImageView imageView = this.imageView;
        Animation animation = this.animation;
        if (imageView != null) {
            // Clears an animation left from an earlier show before the current one is attached.
            stopAnimation(imageView);
            if (animation != null) {
                imageView.setAnimation(animation);
            }
        }

        // dismiss automatically after the configured delay
        int delay = this.delay;
        if (delay > 0) {
            // The Handler binds to the calling thread's Looper, so show must run on a thread that
            // has one. Each call posts another runnable; for example, a delay of 2000 posts a
            // dismissal two seconds after that show.
            new Handler().postDelayed(new DismissStateDialogRunnable(this),
                    delay);
        }
    }
    public static class Builder {
        private Context context;
        private int imageRes;
        private Animation animation;
        private int messageRes;
        private int delay;

        public Builder(Context context) {
            this.context = context;
        }

        public final Dialog create() {
            return new StateDialog(this);
        }

        /**
         * Values of 0 or less turn automatic dismissal off.
         */
        public final Builder setDelay(int millis) {
            this.delay = millis;
            return this;
        }

        public final Builder setImageRes(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        public final Builder setMessageRes(int resourceId) {
            this.messageRes = resourceId;
            return this;
        }
    }
}
