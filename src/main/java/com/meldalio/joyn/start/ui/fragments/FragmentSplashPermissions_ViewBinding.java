/*
 * Connects FragmentSplashPermissions to its layout. The constructor looks up six views by id,
 * stores them in the fragment's fields and routes clicks on the two buttons to onNextClick and
 * onSettingsClick. unbind reverses this by nulling the fields and removing the click listeners,
 * and it may be called only once.
 */
package com.meldalio.joyn.start.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class FragmentSplashPermissions_ViewBinding implements Unbinder {
    /**
     * Cleared on unbind; a null value marks the binding as already released.
     */
    private FragmentSplashPermissions target;

    /**
     * The two clickable views are kept here so unbind can still remove their listeners after the
     * fragment's own fields are nulled.
     */
    private View viewNext;
    private View viewSettings;

    @UiThread
    public FragmentSplashPermissions_ViewBinding(final FragmentSplashPermissions target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from source; the description string names
        // the field and method for that error message.
        view = Utils.findRequiredView(source, R.id.splash_btn_next, "field 'btnNext' and method 'onNextClick'");
        target.btnNext = view;
        viewNext = view;
        // ButterKnife's debouncing listener forwards the click to the fragment's handler method.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onNextClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.splash_btn_settings, "field 'btnSettings' and method 'onSettingsClick'");
        target.btnSettings = view;
        viewSettings = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSettingsClick();
            }
        });
        target.imageView = Utils.findRequiredViewAsType(source, R.id.tutorial_page_image, "field 'imageView'", ImageView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.tutorial_page_heading1, "field 'titleView'", TextView.class);
        target.subtitleView = Utils.findRequiredViewAsType(source, R.id.tutorial_page_heading2, "field 'subtitleView'", TextView.class);
        target.textView = Utils.findRequiredViewAsType(source, R.id.tutorial_page_text, "field 'textView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FragmentSplashPermissions target = this.target;
        // A second unbind fails here instead of touching views whose references were already
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnNext = null;
        target.btnSettings = null;
        target.imageView = null;
        target.titleView = null;
        target.subtitleView = null;
        target.textView = null;

        viewNext.setOnClickListener(null);
        viewNext = null;
        viewSettings.setOnClickListener(null);
        viewSettings = null;
    }
}
