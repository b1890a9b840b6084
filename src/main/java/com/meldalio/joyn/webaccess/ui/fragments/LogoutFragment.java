/*
 * Shows the web access logout screen: a logout button that calls the service's logout, a toolbar
 * whose navigation arrow goes to FinishActivityListener, and a go-to text with web links. It does
 * not subscribe to EventBus and does not implement BackPressListener, so the back key gets the
 * activity's default handling. The screen is replaced by WebAccessActivity, not by this class.
 */
package com.meldalio.joyn.webaccess.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.ui.fragments.BasePermissionFragment;
import com.meldalio.joyn.common.ui.widget.actionbar.CustomToolBar;
import com.meldalio.rcslib.chatsession.WebAccessManager;
import com.meldalio.rcslib.utils.SpanUtils;

public class LogoutFragment extends BasePermissionFragment {

    /**
     * Injected in onCreateView before the logout button can be clicked.
     */
    WebAccessManager service;

    @BindView(R.id.ab_custom_toolbar)
    CustomToolBar toolBar;
    @BindView(R.id.go_to)
    TextView gotoView;

    private Unbinder unbinder;

    public static LogoutFragment newInstance() {
        return new LogoutFragment();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_web_access_logout;
    }

    /**
     * Only asks the service to log out; this method changes no screen itself.
     */
    @OnClick(R.id.logout)
    void logout() {
        service.logout();
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = super.onCreateView(inflater, container, savedInstanceState);
        // Injection precedes binding, so service is set before any bound click arrives.
        RcsApplication.getWebAccessComponent().injectLogoutFragment(this);
        unbinder = ButterKnife.bind(this, mRootView);

        toolBar.setTitle(R.string.web_access_logout_title);
        toolBar.setNavigationOnClickListener(new FinishActivityListener(this));

        // Same text pipeline as the other web access screens: HTML, then web links, then the app
        // font.
        gotoView.setText(Html.fromHtml(getString(R.string.web_access_logout_goto)));
        gotoView.setMovementMethod(ScrollingMovementMethod.getInstance());
        Linkify.addLinks(gotoView, Linkify.WEB_URLS);
        SpanUtils.applyFontFamily(getContext(), (Spannable) gotoView.getText());

        return mRootView;
    }

    @Override
    public void onDestroy() {
        // unbinder is null when onCreateView never ran.
        if(unbinder != null) {
            unbinder.unbind();
        }

        super.onDestroy();
    }
}
