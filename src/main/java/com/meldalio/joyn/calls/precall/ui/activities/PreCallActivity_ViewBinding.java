/*
 * Binds PreCallActivity's view fields from a root view and wires the call button to the activity's
 * start-call handler; unbind reverses all of it. The constructor fills every field in one pass,
 * and ButterKnife's required lookups fail when a required view is absent, while the focus catcher
 * may be missing. unbind may run only once: it drops the target first, clears every field and
 * removes the click listener.
 */
package com.meldalio.joyn.calls.precall.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.precall.ui.widget.ContactProfileEnCallForm;
import com.meldalio.joyn.calls.precall.ui.widget.PreCallMenuView;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;
import com.meldalio.joyn.permissions.ui.widget.PermissionsView;

public class PreCallActivity_ViewBinding implements Unbinder {

    private PreCallActivity target;

    /**
     * Kept separately so unbind can remove the click listener after target.fabCall has been set to
     * null.
     */
    private View fabCallView;

    @UiThread
    public PreCallActivity_ViewBinding(PreCallActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // Plain findViewById matches the @Nullable field: a layout without focus_catcher leaves it
        // null instead of failing.
        target.focusCatcherView = source.findViewById(R.id.focus_catcher);

        target.preCallOptionsMenuView = Utils.findRequiredViewAsType(source, R.id.menu_options, "field 'preCallOptionsMenuView'", PreCallMenuView.class);
        target.enCallForm = Utils.findRequiredViewAsType(source, R.id.contact_profile_encall_form, "field 'enCallForm'", ContactProfileEnCallForm.class);
        target.permissionsInfo = Utils.findRequiredViewAsType(source, R.id.pre_call_permissions, "field 'permissionsInfo'", PermissionsView.class);

        // The description string names both the field and onStartCallClick, so a lookup failure
        // reports what depended on this view.
        View view = Utils.findRequiredView(source, R.id.contact_profile_action_call, "field 'fabCall' and method 'onStartCallClick'");
        target.fabCall = view;
        fabCallView = view;
        // Taps go through StartCallClickListener, which is built with this binding and the target.
        view.setOnClickListener(new StartCallClickListener(this, target));

        target.contactInfoBackground = Utils.findRequiredViewAsType(source, R.id.contact_info_background, "field 'contactInfoBackground'", ImageView.class);
        target.profilePhoto = Utils.findRequiredViewAsType(source, R.id.contact_profile_photo, "field 'profilePhoto'", ContactImageView.class);
        target.displayNameView = Utils.findRequiredViewAsType(source, R.id.contact_profile_display_name, "field 'displayNameView'", TextView.class);
        target.lastActiveView = Utils.findRequiredViewAsType(source, R.id.contact_profile_last_active, "field 'lastActiveView'", TextView.class);
        target.textContainer = Utils.findRequiredView(source, R.id.contact_profile_text_container, "field 'textContainer'");
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        PreCallActivity target = this.target;
        if (target == null) {
            // A second unbind fails here, because the first one set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.toolbar = null;
        target.focusCatcherView = null;
        target.preCallOptionsMenuView = null;
        target.enCallForm = null;
        target.permissionsInfo = null;
        target.fabCall = null;
        target.contactInfoBackground = null;
        target.profilePhoto = null;
        target.displayNameView = null;
        target.lastActiveView = null;
        target.textContainer = null;
        target.appBarLayout = null;

        // Removes the start-call listener so the button no longer reaches the activity after
        // unbind.
        fabCallView.setOnClickListener(null);
        fabCallView = null;
    }
}
