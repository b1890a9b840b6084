/*
 * Runs the QR scan login screen. While resumed, it starts a single-shot camera decode, passes each
 * QR result as a URI to the web access service for login, and restarts scanning after a rejected
 * code or a failed login event. Camera permission is checked first; without it, scanning starts
 * from onRequestPermissionsResult instead. The restartScanner runnable is the one handle for
 * queued restarts, which lets onPause remove them. EventBus registration runs from onResume to
 * onDestroy, and the generate link switches the host to the token screen.
 */
package com.meldalio.joyn.webaccess.ui.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.ui.fragments.BasePermissionFragment;
import com.meldalio.joyn.webaccess.WebLoginWithQrCodeResult;
import com.meldalio.joyn.webaccess.ui.WebAccessNavigator;
import com.meldalio.rcslib.chatsession.WebAccessManager;
import com.meldalio.rcslib.utils.NetworkUtils2;
import com.meldalio.rcslib.utils.SpanUtils;
import com.meldalio.rcslib.utils.StringUtils2;

import timber.log.Timber;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanCodeFragment extends BasePermissionFragment implements BarcodeCallback {

    /**
     * Injected in onCreateView; startScanner and barcodeResult both read it.
     */
    WebAccessManager service;

    @BindView(R.id.barcode)
    BarcodeView barcodeView;
    @BindView(R.id.viewfinder)
    ViewfinderView viewfinderView;
    @BindView(R.id.toolbar)
    Toolbar toolBar;
    @BindView(R.id.go_to)
    TextView gotoView;
    @BindView(R.id.generate)
    TextView generateCodeView;

    private Unbinder unbinder;
    // Posted to restart scanning; onPause takes it back, as onResume restarts scanning itself.
    private final Runnable restartScanner = new ScanCodeRunnable(this);

    public static ScanCodeFragment newInstance() {
        return new ScanCodeFragment();
    }

    /**
     * Needs bound views and an injected service. Request code 1 must match the check in
     * onRequestPermissionsResult. An invalid token restarts the service before decoding begins.
     */
    final void startScanner() {
        if(!checkAndRequestPermissions(1, Manifest.permission.CAMERA)) {
            return;
        }

        if (!service.isTokenValid()) {
            service.restart();
        }
        // Each call arms one decode, and barcodeResult gets the next barcode found.
        barcodeView.decodeSingle(this);
        barcodeView.resume();
    }

    @Override
    public final void barcodeResult(BarcodeResult result) {
        Timber.d("barcodeResult: %s", result);
        boolean validCode = false;
        // Only QR codes count. Null results, other formats and blank text leave validCode false.
        if(result != null && result.getBarcodeFormat() == BarcodeFormat.QR_CODE) {
            String qrContent = result.getText();
            if(!StringUtils2.isBlank(qrContent)) {
                Uri uri = Uri.parse(qrContent);
                if (uri != null && service.loginWithQrCode(uri)) {
                    Timber.d("Logging with qr code scan: %s", uri);
                    validCode = true;
                } else if (!service.hasValidParameters()) {
                    Timber.d("Not possible use web access.");
                    service.restart();
                    if (uri != null && service.loginWithQrCode(uri)) {
                        validCode = true;
                    }
                } else {
                    Timber.d("Invalid keycode: %s", uri);
                }
            } else {
                Timber.d("Invalid scan content");
            }
        } else {
            Timber.d("Invalid scan result");
        }

        // After any rejected scan, scanning restarts if the fragment is visible, once this
        // callback has returned: the single-decode scanner stops decoding when it returns. The
        // no_connectivity toast is shown only when isNetworkUnknown returns false.
        if (!validCode && isVisible()) {
            if(!NetworkUtils2.isNetworkUnknown(RcsApplication.getInstance())) {
                Toast.makeText(getContext(), R.string.no_connectivity, Toast.LENGTH_LONG).show();
            }
            barcodeView.post(restartScanner);
        }
    }

    @Override
    public final void possibleResultPoints(List<ResultPoint> resultPoints) {
        // Points are added one at a time, only while the viewfinder is bound and the fragment is
        // visible.
        for (ResultPoint point : resultPoints) {
            if (viewfinderView != null && isVisible()) {
                viewfinderView.addPossibleResultPoint(point);
            }
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_web_access_scan_code;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = super.onCreateView(inflater, container, savedInstanceState);
        RcsApplication.getWebAccessComponent().injectScanCodeFragment(this);
        unbinder = ButterKnife.bind(this, mRootView);

        toolBar.setTitle(R.string.web_access_qr_code_title);

        // mutate gives this toolbar its own drawable state, so the white tint does not reach other
        // users of the same icon resource.
        Drawable backIcon = toolBar.getNavigationIcon().mutate();
        DrawableCompat.setTint(backIcon,  Color.WHITE);
        toolBar.setNavigationIcon(backIcon);

        toolBar.setNavigationOnClickListener(new ScanCodeFinishListener(this));

        gotoView.setText(Html.fromHtml(getString(R.string.web_access_qr_code_goto)));
        gotoView.setMovementMethod(ScrollingMovementMethod.getInstance());
        Linkify.addLinks(gotoView, Linkify.WEB_URLS);
        SpanUtils.applyFontFamily(getContext(), (Spannable) gotoView.getText());

        // Links the viewfinder to the scanner's camera preview so it draws over it.
        viewfinderView.setCameraPreview(barcodeView);

        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onResume, so login results still
        // arrive while paused.
        EventBus.getDefault().unregister(this);
        if(unbinder != null) {
            unbinder.unbind();
        }

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWebLoginWithQrCodeResult(WebLoginWithQrCodeResult result) {
        if(result.isSuccess()) {
            Timber.d("Login success");
            // On success, decoding stops and no restart is queued.
            barcodeView.stopDecoding();

        } else {
            Timber.d("Login error {code: %1$s, reason: %2$s}", result.getCode(), result.getReason());
            Toast.makeText(getContext(), getString(R.string.web_access_error_login, result.getCode()), Toast.LENGTH_SHORT).show();
            // Scanning is resumed 2000 ms later through ScanCodeRunnable, unless the screen pauses first;
            // a paused screen resumes it in onResume.
            if (isResumed()) {
                barcodeView.postDelayed(restartScanner, 2000);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the queued restart keeps it from resuming the camera after the pause below.
        barcodeView.removeCallbacks(restartScanner);
        barcodeView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Scanning starts only for request code 1 with every result granted; any denial leaves the
        // scanner off until the next resume.
        if(requestCode == 1) {
            boolean allPermissionsGranted = true;
            for(int i : grantResults) {
                if(i != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }

            if(allPermissionsGranted) {
                startScanner();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs on every resume, so permission and token validity are checked again each time.
        startScanner();
    }

    @OnClick(R.id.generate)
    void openGenerateCode() {
        // Under any other host, the click does nothing.
        if(getActivity() instanceof WebAccessNavigator) {
            ((WebAccessNavigator) getActivity()).showTokenLogin();
        }
    }
}
