/*
 * Can be set where a View.OnClickListener is required but a click should have no effect.
 */
package com.meldalio.joyn.calls.history.ui.adapters;

import android.view.View;

/**
 * Does nothing.
 */
final class EmptyClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

    }
}
