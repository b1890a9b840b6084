package com.meldalio.joyn.messaging.chat.ui.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.brasavik.rcs.provider.xms.XMSManager;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;

/**
 * Shown once when SMS and MMS join the conversations: two bubbles play while the SMS and MMS of
 * the device are taken into the history, and the screen closes a moment after that finished.
 */
public class ConvergentMessagingIntegrationActivity extends AppCompatActivity {

    final Handler handler = new Handler();
    View bubble1;
    View bubble2;
    private ConvergentMessagingReceiver receiver;
    private AnimatorSet animations;

    public static Intent createIntent(Context context) {
        return new Intent(context, ConvergentMessagingIntegrationActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convergent_messaging);
        bubble1 = findViewById(R.id.convergent_bubble1);
        bubble2 = findViewById(R.id.convergent_bubble2);

        receiver = new ConvergentMessagingReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.meldalio.joyn.intent.action.ACTION_CONVERGENT_MESSAGING_FINISHED"));
        startBubbleAnimations();

        // The history is brought in line with the SMS and MMS store off the main thread; the
        // manager announces when the SMS support is in place.
        new Thread(new Runnable() {
            @Override
            public void run() {
                XMSManager.getInstance().checkXmsDatabaseSynchronization();
                RcsApplication.getRcsComponent().getMmsSmsManager().refreshXmsSupport();
            }
        }, "ConvergentMessagingIntegration").start();
    }

    /**
     * One run: the first bubble rises and fades in, then the second; the listener starts the next
     * run.
     */
    final void startBubbleAnimations() {
        if (isFinishing()) {
            return;
        }
        float rise = -getResources().getDisplayMetrics().density * 24;
        AnimatorSet first = new AnimatorSet();
        first.playTogether(ObjectAnimator.ofFloat(bubble1, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(bubble1, View.TRANSLATION_Y, 0f, rise));
        AnimatorSet second = new AnimatorSet();
        second.playTogether(ObjectAnimator.ofFloat(bubble2, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(bubble2, View.TRANSLATION_Y, 0f, rise));
        animations = new AnimatorSet();
        animations.playSequentially(first, second);
        animations.setDuration(600);
        animations.addListener(new ConvergentAnimatorListener(this));
        animations.start();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        handler.removeCallbacksAndMessages(null);
        if (animations != null) {
            animations.removeAllListeners();
            animations.cancel();
        }
        super.onDestroy();
    }
}
