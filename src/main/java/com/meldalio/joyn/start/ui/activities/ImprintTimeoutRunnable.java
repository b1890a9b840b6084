/*
 * Runs when the imprint page has taken too long to load: it stops the load, hides the web view and
 * shows the offline text instead.
 */
package com.meldalio.joyn.start.ui.activities;

import android.view.View;

import com.meldalio.joyn.R;

/**
 * Called when the imprint page is not loaded for a long time
 */
final class ImprintTimeoutRunnable implements Runnable {

    final ImprintWebViewClient webViewClient;

    ImprintTimeoutRunnable(ImprintWebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    @Override
    public final void run() {
        webViewClient.activity.imprintWebView.stopLoading();
        // The web view client's page-finished handler reads this flag and keeps the web view
        // hidden while it is set.
        webViewClient.loadTimedOut = true;
        webViewClient.activity.imprintWebView.setVisibility(View.GONE);
        webViewClient.activity.imprintText.setText(R.string.imprint_offline);
        webViewClient.activity.imprintText.setVisibility(View.VISIBLE);
    }
}
