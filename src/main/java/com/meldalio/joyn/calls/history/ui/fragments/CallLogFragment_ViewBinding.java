/*
 * Binds the fragment's four view fields by ID from the inflated layout and clears them again on
 * unbind. Each lookup uses findRequiredViewAsType, which fails if a view is missing or of the
 * wrong type and names the field in its message. The binding keeps the fragment reference only
 * until unbind, which nulls it first, so a second unbind throws IllegalStateException.
 */
package com.meldalio.joyn.calls.history.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.history.ui.widget.CallInfoBox;
import com.meldalio.joyn.common.ui.widget.LoadingWheelView;
import com.meldalio.joyn.permissions.ui.widget.PermissionsView;

public class CallLogFragment_ViewBinding implements Unbinder {
    private CallLogFragment fragment;

    @UiThread
    public CallLogFragment_ViewBinding(CallLogFragment fragment, View source) {
        this.fragment = fragment;
        fragment.recyclerView = Utils.findRequiredViewAsType(source, R.id.call_log_list, "field 'recyclerView'", RecyclerView.class);
        fragment.permissionsInfo = Utils.findRequiredViewAsType(source, R.id.call_log_permissions, "field 'permissionsInfo'", PermissionsView.class);
        fragment.infoBox = Utils.findRequiredViewAsType(source, R.id.call_log_info_box, "field 'infoBox'", CallInfoBox.class);
        fragment.loadingWheel = Utils.findRequiredViewAsType(source, R.id.call_log_loading_wheel, "field 'loadingWheel'", LoadingWheelView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        CallLogFragment target = fragment;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        fragment = null;

        target.recyclerView = null;
        target.permissionsInfo = null;
        target.infoBox = null;
        target.loadingWheel = null;
    }
}
