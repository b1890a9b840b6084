package com.meldalio.joyn.webaccess.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.webaccess.BrowserInfo;
import com.meldalio.joyn.webaccess.WebAccessFlag;
import com.meldalio.joyn.webaccess.WebAccessHolder;
import com.meldalio.joyn.webaccess.WebAccessModule2;
import com.meldalio.rcslib.chatsession.WebAccessManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebAccessConnectionView extends FrameLayout {

    WebAccessManager connectionManager;

    public WebAccessConnectionView(Context context) {
        super(context);
        setupViews(context);
    }

    public WebAccessConnectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public WebAccessConnectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void updateVisibility() {
        setVisibility(connectionManager.isChannelOpen() ? VISIBLE : GONE);
    }

    private void setupViews(Context context) {
        RcsApplication.getWebAccessComponent().injectConnectionView(this);

        TextView textView = new TextView(context);
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        params.gravity = Gravity.CENTER;

        TextViewCompat.setTextAppearance(textView, R.style.TextAppearance_CustomTheme_Regular);
        textView.setText(R.string.web_access_connected_text);
        textView.setTextSize(17);
        textView.setTextColor(Color.WHITE);

        addView(textView);

        setOnClickListener(new WebAccessClickListener(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        updateVisibility();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(WebAccessFlag object) {
        updateVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(BrowserInfo object) {
        updateVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(WebAccessHolder object) {
        updateVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(WebAccessModule2 object) {
        updateVisibility();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        updateVisibility();
    }
}
