/*
 * Kotlin no-argument function that, when invoked, reads whether the root view's context is in
 * portrait and gives the preview fragment's resize, send and cancel buttons one shared rotation.
 * Between the resize button and the other two, it sets up the resize menu for the same
 * orientation. It holds the fragment and the view it was built with, and returns Unit.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import com.meldalio.joyn.ResourceIds;
import com.meldalio.rcslib.ui.widget.TintImageView;
import com.meldalio.rcslib.utils.ViewUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Rotates the action buttons to match the current orientation.
final class ButtonLayoutUpdater extends Lambda implements Function0 {

    final View rootView;
    final PreviewFragment fragment;

    @Override
    public final Object invoke() {
        boolean portrait = ViewUtils.isPortrait(rootView.getContext());
        // Portrait leaves the buttons at 0 degrees and landscape turns each one by 90.
        int degrees = portrait ? 0 : 90;
        AppCompatImageView resizeButton = (AppCompatImageView) fragment.findViewCached(ResourceIds.ViewIds.resizeButton);
        // Throws an exception naming resizeButton if the cached lookup found no view.
        Intrinsics.checkExpressionValueIsNotNull(resizeButton, "resizeButton");
        float rotation = degrees;
        PreviewFragment.rotateView((View) resizeButton, rotation);
        // The resize menu is set up right after its button turns, with the same portrait flag.
        PreviewFragment.onSetupResizeMenu(fragment, portrait);
        TintImageView sendButton = (TintImageView) fragment.findViewCached(ResourceIds.ViewIds.sendButton);
        Intrinsics.checkExpressionValueIsNotNull(sendButton, "sendButton");
        PreviewFragment.rotateView((View) sendButton, rotation);
        TintImageView cancelButton = (TintImageView) fragment.findViewCached(ResourceIds.ViewIds.cancelButton);
        Intrinsics.checkExpressionValueIsNotNull(cancelButton, "cancelButton");
        PreviewFragment.rotateView((View) cancelButton, rotation);
        return Unit.INSTANCE;
    }

    ButtonLayoutUpdater(PreviewFragment fragment, View view) {
        // Arity 0 tells the Kotlin lambda base class that invoke takes no arguments.
        super(0);
        this.fragment = fragment;
        rootView = view;
    }
}
