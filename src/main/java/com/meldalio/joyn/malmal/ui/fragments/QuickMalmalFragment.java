/*
 * Permission fragment whose layout, chosen through getContentViewId, holds a PermissionsView. When
 * the user allows, QuickMalmalCallback passes the event to the host activity's
 * QuickMalmalListener.onContinue. ButterKnife binds the view in onCreateView and unbinds it in
 * onDestroyView, so permissionsView can be used only between those two calls.
 */
package com.meldalio.joyn.malmal.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.fragments.BasePermissionFragment;
import com.meldalio.joyn.permissions.ui.widget.PermissionsView;
import timber.log.Timber;

public class QuickMalmalFragment extends BasePermissionFragment {

    @BindView(R.id.quick_malmal)
    PermissionsView permissionsView;
    private Unbinder unbinder;

    public static Fragment newInstance() {
        return new QuickMalmalFragment();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_quick_malmal;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View perenttView = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must happen before the next line, because that line dereferences
        // permissionsView.
        unbinder = ButterKnife.bind(this, perenttView);

        permissionsView.setAllowListener(new QuickMalmalCallback(this));
        return perenttView;
    }

    @Override
    public void onDestroy() {
        Timber.v("onDestroy", new Object[0]);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Timber.v("onDestroyView", new Object[0]);
        super.onDestroyView();
        // Unbinding sets permissionsView to null. Calling unbind a second time without a new
        // onCreateView throws.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        Timber.v("onDetach", new Object[0]);
        super.onDetach();
    }

    public interface QuickMalmalListener {
        void onContinue();
    }
}
