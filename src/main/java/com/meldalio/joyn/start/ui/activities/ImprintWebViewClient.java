/*
 * Web view client for the imprint screen that shows a loading text while a page loads and reveals
 * the page once loading finishes. A timeout runnable posted when the page starts and removed when
 * it finishes, together with a shared flag, decides whether the page or the offline text stays
 * visible.
 */
package com.meldalio.joyn.start.ui.activities;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldalio.joyn.R;

final class ImprintWebViewClient extends WebViewClient {

    final ImprintActivity activity;
    /**
     * Set by an error or by the timeout, and cleared after every page finish, so one failed load
     * does not hide later ones.
     */
    boolean loadTimedOut = false;
    private Runnable timeoutRunnable = new ImprintTimeoutRunnable(this);

    ImprintWebViewClient(ImprintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.handler.removeCallbacks(timeoutRunnable);
        // The web view is revealed only when no timeout or error occurred during this load.
        if (!loadTimedOut) {
            activity.imprintText.setVisibility(View.GONE);
            activity.imprintWebView.setVisibility(View.VISIBLE);
        }
        loadTimedOut = false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (activity.imprintWebView == null || activity.imprintText == null) {
            return;
        }
        activity.imprintWebView.setVisibility(View.GONE);
        activity.imprintText.setText(R.string.imprint_loading);
        activity.imprintText.setVisibility(View.VISIBLE);
        // If the page has not finished within 7000 ms, the timeout runnable switches the screen to
        // the offline text.
        activity.handler.postDelayed(timeoutRunnable, 7000);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        loadTimedOut = true;
        activity.imprintWebView.stopLoading();
        activity.imprintWebView.setVisibility(View.GONE);
        activity.imprintText.setText(R.string.imprint_offline);
        activity.imprintText.setVisibility(View.VISIBLE);
    }
}
