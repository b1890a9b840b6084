/*
 * Connects LicenseAgreementActivity's four bound fields to views in its layout by id and type.
 * unbind nulls them and may run only once.
 */
package com.meldalio.joyn.start.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class LicenseAgreementActivity_ViewBinding implements Unbinder {

	private LicenseAgreementActivity target;

	@UiThread
	public LicenseAgreementActivity_ViewBinding(final LicenseAgreementActivity target, final View source) {
		this.target = target;

		// Each lookup throws with the quoted field description if its id is missing or holds
		// another view type. Binding therefore fails whole rather than leaving a field null.
		target.serviceStatusView = Utils.findRequiredViewAsType(source, R.id.licence_agreement_service_state, "field 'serviceStatusView'", TextView.class);
		target.serviceIconView = Utils.findRequiredViewAsType(source, R.id.licence_agreement_service_icon, "field 'serviceIconView'", ImageView.class);
		target.view = Utils.findRequiredViewAsType(source, R.id.licence_agreement_text, "field 'view'", TextView.class);
		target.scrollView = Utils.findRequiredViewAsType(source, R.id.licence_agreement_scroll_view, "field 'scrollView'", ScrollView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		LicenseAgreementActivity target = this.target;
		// target is nulled right after this check, so a second unbind throws here.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		// Clears the same four fields the constructor set.
		target.serviceStatusView = null;
		target.serviceIconView = null;
		target.view = null;
		target.scrollView = null;
	}
}
