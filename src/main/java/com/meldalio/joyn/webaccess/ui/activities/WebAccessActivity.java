/*
 * Hosts the web access screens in one container and swaps among a QR scan screen, a token
 * generation screen and a logout screen. On create it first tries a QR login from a viewed link;
 * otherwise it picks the first screen from the service's login state. After that, EventBus login
 * and logout events swap the screen, and the fragments call the navigator methods to move between
 * scanning and token generation. The back key is first offered to a current fragment that
 * implements BackPressListener.
 */
package com.meldalio.joyn.webaccess.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.ui.BackPressListener;
import com.meldalio.joyn.permissions.ui.activities.PermissionsActivity;
import com.meldalio.joyn.webaccess.BrowserInfo;
import com.meldalio.joyn.webaccess.WebAccessHolder;
import com.meldalio.joyn.webaccess.ui.WebAccessNavigator;
import com.meldalio.joyn.webaccess.ui.fragments.GenerateCodeFragment;
import com.meldalio.joyn.webaccess.ui.fragments.LogoutFragment;
import com.meldalio.joyn.webaccess.ui.fragments.ScanCodeFragment;
import com.meldalio.rcslib.chatsession.WebAccessManager;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Here all fragment navigation is handled.
 * On create a fragment is put into the container {@code R.id.web_access_content}.
 * All navigation operations must be {@link WebAccessNavigator} methods.
 */
public class WebAccessActivity extends PermissionsActivity implements WebAccessNavigator {

    /**
     * Set by injection in onCreate, before onCreate reads it.
     */
    WebAccessManager service;

    private void replaceFragment(Fragment fragment) {
        // commitAllowingStateLoss lets a replacement go through after the activity state is saved.
        // That can happen when an EventBus event arrives while the activity is stopped, and a
        // plain commit would throw IllegalStateException there.
        getSupportFragmentManager().beginTransaction().replace(R.id.web_access_content, fragment).commitAllowingStateLoss();
    }

    @Override
    public final void showQrCodeLogin() {
        Timber.d("Login with QR Code");
        replaceFragment(ScanCodeFragment.newInstance());
    }

    @Override
    public final void showTokenLogin() {
        Timber.d("Login with Token");
        replaceFragment(GenerateCodeFragment.newInstance());
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.web_access_content);

        // A true return means the fragment used the key itself, for example the token screen
        // switching back to scanning, so the activity stays open.
        if(fragment != null && fragment instanceof BackPressListener && ((BackPressListener) fragment).onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_access);
        // Injection must come before the service is read in the intent check below.
        RcsApplication.getWebAccessComponent().injectWebAccessActivity(this);

        // The isRegistered guard matters because EventBus throws when the same subscriber
        // registers twice. Registering before the login attempt lets this activity receive events
        // posted during that attempt.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // For an ACTION_VIEW intent with data that the service accepts, onCreate ends without
        // placing a fragment, and the container is filled later by onEventWebLogin or
        // onEventWebLogout. A rejected or missing link falls through to the login-state choice
        // below.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null && service.loginWithQrCode(getIntent().getData())) {
            Timber.d("Found external data. Try qr-code login: %1$s", getIntent().getData());
            return;
        }
        if (service.isLoggedIn()) {
            replaceFragment(LogoutFragment.newInstance());
        } else {
            replaceFragment(ScanCodeFragment.newInstance());
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWebLogin(BrowserInfo event) {
        replaceFragment(LogoutFragment.newInstance());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWebLogout(WebAccessHolder event) {
        replaceFragment(ScanCodeFragment.newInstance());
    }
}
