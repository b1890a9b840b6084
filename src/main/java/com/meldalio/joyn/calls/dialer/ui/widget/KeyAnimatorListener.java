/*
 * Animator listener that overrides none of AnimatorListenerAdapter's callbacks, so the key
 * animations it is attached to get no extra behaviour.
 */
package com.meldalio.joyn.calls.dialer.ui.widget;

import android.animation.AnimatorListenerAdapter;

final class KeyAnimatorListener extends AnimatorListenerAdapter {
    final DialerView dialerView;

    KeyAnimatorListener(DialerView dialerView) {
        this.dialerView = dialerView;
    }
}
