/*
 * Activity that hands each supported GSMA intent, whether from launch or from onNewIntent, to
 * GsmaIntentDispatcher with the application context. It calls finish in both callbacks, whether or
 * not the intent was supported.
 */
package com.meldalio.joyn.gsma.uiconnector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meldalio.joyn.common.ui.activities.RootActivity;

public class GsmaUiConnectorActivity extends RootActivity {
    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored here and reused by onNewIntent, which Android delivers only to an instance that
        // has already been created.
        this.appContext = getApplicationContext();
        Intent intent = getIntent();
        if (GsmaIntentDispatcher.isSupportedIntent(intent)) {
            GsmaIntentDispatcher.dispatch(this.appContext, intent);
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (GsmaIntentDispatcher.isSupportedIntent(intent)) {
            GsmaIntentDispatcher.dispatch(this.appContext, intent);
        }
        finish();
    }
}
