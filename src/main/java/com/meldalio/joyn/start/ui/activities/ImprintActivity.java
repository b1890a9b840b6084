/*
 * Shows the imprint page in a WebView with JavaScript enabled, or a status message in its place,
 * depending on network checks from NetworkUtils2. onDestroy tears the WebView down and clears
 * queued handler work.
 */
package com.meldalio.joyn.start.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.rcslib.utils.NetworkUtils2;

/**
 * Activity for imprint.
 */
public class ImprintActivity extends CustomABActivity {
    @BindView(R.id.imprint_loading) TextView imprintText;
    @BindView(R.id.ll_root) LinearLayout container;
    @BindView(R.id.imprint_web) WebView imprintWebView;
    /**
     * onDestroy removes every callback and message queued on this handler.
     */
    Handler handler = new Handler();

    @Override
    protected int getContentViewId() {
        return R.layout.imprint;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binding follows super.onCreate because the bound views must already be in the window.
        ButterKnife.bind(this);

        imprintWebView.getSettings().setJavaScriptEnabled(true);

        imprintWebView.setWebViewClient(new ImprintWebViewClient(ImprintActivity.this));

        // When isNetworkUnknown returns true the imprint link is loaded; otherwise the WebView is
        // hidden and a text message is shown.
        if (NetworkUtils2.isNetworkUnknown(this)) {
            imprintWebView.loadUrl(getString(R.string.imprint_link));
        } else {
            imprintWebView.setVisibility(View.GONE);

            // Airplane mode wins first. If airplane mode is off but mobile data is enabled, the
            // no-connectivity text is shown; otherwise the mobile-data-disabled text is shown.
            imprintText.setText(NetworkUtils2.isAirplaneModeOn(this)
                    ? R.string.flightmode_active
                    : NetworkUtils2.isMobileDataEnabled(this)
                            ? R.string.no_connectivity
                            : R.string.mobile_data_disabled);
            imprintText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // The container is emptied first so the WebView is detached from the layout before destroy
        // is called on it.
        container.removeAllViews();

        handler.removeCallbacksAndMessages(null);

        // Null is checked because the field is cleared after destroy.
        if (imprintWebView != null) {
            imprintWebView.destroy();
            imprintWebView = null;
        }

        super.onDestroy();
    }
}
