/*
 * Animates the participants container in or out of view by fading its alpha and sliding it 20 dp
 * on the Y axis. ShowAnimatorListener and HideAnimatorListener switch the views' visibility when
 * the animation starts or ends.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.rcslib.utils.ViewUtils;

final class AnimateVisibilityTask implements Runnable {
    final BroadcastActivity activity;
    final boolean visible;

    AnimateVisibilityTask(BroadcastActivity broadcastActivity, boolean z) {
        this.activity = broadcastActivity;
        this.visible = z;
    }

    @Override
    public final void run() {
        // Without a container, nothing animates and visibility stays as it is.
        if (this.activity.participantsContainer != null) {
            if (this.visible) {
                this.activity.participantsContainer.setAlpha(0.0f);
                this.activity.participantsContainer.setTranslationY(-ViewUtils.dpToPx(this.activity.getBaseContext(), 20.0f));
                this.activity.participantsContainer.animate().alpha(1.0f).translationY(0.0f).setListener(new ShowAnimatorListener(this)).start();
                return;
            }
            this.activity.participantsContainer.animate().alpha(0.0f).translationY(-ViewUtils.dpToPx(this.activity.getBaseContext(), 20.0f)).setListener(new HideAnimatorListener(this)).start();
        }
    }
}
