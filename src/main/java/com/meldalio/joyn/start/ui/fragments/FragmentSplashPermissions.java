/*
 * Shows the permission step of the splash flow: a tinted image with title, subtitle and
 * explanation text, plus a Next button and a Settings button. Next requests the app's mandatory
 * permissions plus READ_SMS. Once they are granted, either already on the Next click or in the
 * request result, the host activity is told through DrawerCallback.onDrawerEvent. If no rationale
 * can be shown for any requested permission, Next is swapped for Settings. onResume swaps them
 * back once the mandatory permissions are held, so returning from the settings screen restores the
 * flow.
 */
package com.meldalio.joyn.start.ui.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.ui.fragments.BasePermissionFragment;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.rcslib.ui.widget.TintManager;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentSplashPermissions extends BasePermissionFragment {

    @BindView(R.id.splash_btn_next) View btnNext;
    @BindView(R.id.splash_btn_settings) View btnSettings;
    @BindView(R.id.tutorial_page_image) ImageView imageView;
    @BindView(R.id.tutorial_page_heading1) TextView titleView;
    @BindView(R.id.tutorial_page_heading2) TextView subtitleView;
    @BindView(R.id.tutorial_page_text) TextView textView;

    private Unbinder unbinder;

    /**
     * Set in onAttach; onNextClick and the result handler call it without a null check, relying on
     * that cast having succeeded.
     */
    private DrawerCallback listener;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_splash_permissions;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (DrawerCallback) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException(activity.toString() + " must implement SplashFragmentListener");
        }
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        TintManager tintManager = new TintManager(getContext());
        Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.img_splashscreen);

        // The image drawable is tinted with the colour resolved from the theme's
        // customPrimaryColor attribute, so it follows the active theme.
        TintManager.applyColorFilter(icon, ViewUtils.resolveThemeAttr(getContext(), R.attr.customPrimaryColor));

        imageView.setImageDrawable(icon);
        titleView.setText(R.string.splash_title);
        subtitleView.setText(R.string.splash_subtitle);
        textView.setText(R.string.splash_permissions);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.splash_btn_next)
    public void onNextClick() {
        // If the mandatory permissions are already held, no request dialog is shown and the flow
        // moves straight on.
        if (PermissionUtils.hasMandatoryPermissions(getContext())) {
            listener.onDrawerEvent();
            return;
        }

        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before
        // READ_SMS is appended; request code 1 is matched in onRequestPermissionsResult.
        List<String> permissionList = new ArrayList<>(Arrays.asList(PermissionUtils.getMandatoryPermissions()));
        permissionList.add(android.Manifest.permission.READ_SMS);
        requestPermissions(permissionList.toArray(new String[0]), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request code are ignored.
        if (1 == requestCode) {
            if (PermissionUtils.allGranted(permissions, grantResults)) {
                listener.onDrawerEvent();
                return;
            }
            // Stays true unless some permission still allows a rationale. If allGranted returns
            // false for an empty permissions array, the loop does nothing and Settings is offered.
            boolean permanentlyDenied = true;
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                    permanentlyDenied = false;
                    break;
                }
            }
            // no rationale can be shown any more, so offer the app settings instead
            if (permanentlyDenied) {
                ViewUtils.setVisibilityIfChanged(btnNext, View.GONE);
                ViewUtils.setVisibilityIfChanged(btnSettings, View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the screen opened by onSettingsClick;
        // the buttons are reset to Next only once the mandatory permissions are held.
        if (PermissionUtils.hasMandatoryPermissions(getContext())) {
            ViewUtils.setVisibilityIfChanged(btnNext, View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(btnSettings, View.GONE);

            // Rebuilds a grant array from the current state of the first eight mandatory
            // permissions. It is handed to PermissionUtils.handleGrantResults in the same
            // permissions/grantResults shape a request result has.
            String[] permissions = PermissionUtils.getMandatoryPermissions();
            int[] grantResults = new int[8];
            for (int i = 0; i < 8; i++) {
                grantResults[i] = ContextCompat.checkSelfPermission(getContext(), permissions[i]);
            }
            PermissionUtils.handleGrantResults(permissions, grantResults);
        }
    }

    @OnClick(R.id.splash_btn_settings)
    public void onSettingsClick() {
        // Any permission changes made on the screen opened here are picked up by onResume when
        // this fragment resumes.
        IntentLauncher.openAppSettings(getContext());
    }
}
