package com.meldalio.joyn.camera.ui.fragments;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import com.meldalio.joyn.ResourceIds;
import com.meldalio.rcslib.ui.widget.TintImageView;
import com.meldalio.rcslib.utils.ViewUtils;

// Rotates the action buttons to match the current orientation.
final class ButtonLayoutUpdater extends b.f.b.k implements b.f.a.a_2 {

    final View rootView;
    final CameraPreviewFragment fragment;

    /**
     * Portrait keeps the resize, send and cancel buttons at 0 degrees, and landscape turns them
     * 90. The resize menu is rebuilt for the same orientation.
     */
    @Override
    public final Object a() {
        // Orientation is read at call time from the root view passed in, not cached.
        boolean portrait = ViewUtils.isPortrait(rootView.getContext());
        int degrees = portrait ? 0 : 90;
        AppCompatImageView resizeButton = (AppCompatImageView) fragment.findViewCached(ResourceIds.ViewIds.resizeButton);
        b.f.b.j.a(resizeButton, "resizeButton");
        float rotation = degrees;
        CameraPreviewFragment.rotateView((View) resizeButton, rotation);
        CameraPreviewFragment.onSetupResizeMenu(fragment, portrait);
        TintImageView sendButton = (TintImageView) fragment.findViewCached(ResourceIds.ViewIds.sendButton);
        b.f.b.j.a(sendButton, "sendButton");
        CameraPreviewFragment.rotateView((View) sendButton, rotation);
        TintImageView cancelButton = (TintImageView) fragment.findViewCached(ResourceIds.ViewIds.cancelButton);
        b.f.b.j.a(cancelButton, "cancelButton");
        CameraPreviewFragment.rotateView((View) cancelButton, rotation);
        return b.m.a;
    }

    ButtonLayoutUpdater(CameraPreviewFragment fragment, View view) {
        super(0);
        this.fragment = fragment;
        rootView = view;
    }
}
