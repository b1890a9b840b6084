/*
 * Connects ActivityDozeMode's bound fields and handler methods to its layout. The constructor
 * looks up each required view by id and stores it on the activity. It then attaches listener
 * objects built from this binding and the activity, and keeps each listened view so unbind can
 * detach it later.
 */
package com.meldalio.joyn.start.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class ActivityDozeMode_ViewBinding implements Unbinder {

	private ActivityDozeMode target;

	private View dontShowAgainView;

	private View disableView;

	private View activateView;

	@UiThread
	public ActivityDozeMode_ViewBinding(final ActivityDozeMode target, final View source) {
		this.target = target;

		// findRequiredView and its variants throw, with the quoted description, when the id is
		// missing from the layout, so a renamed view fails at bind time.
		target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.doze_mode_description, "field 'descriptionTextView'", TextView.class);
		View view = Utils.findRequiredView(source, R.id.doze_mode_dont_show_again_checkbox, "field 'dontShowAgainCheckBox' and method 'setDontShowAgainCheckChange'");
		target.dontShowAgainCheckBox = Utils.castView(view, R.id.doze_mode_dont_show_again_checkbox, "field 'dontShowAgainCheckBox'", AppCompatCheckBox.class);
		// The checkbox is also kept as a plain View so unbind can clear its listener after the
		// activity's field has been nulled.
		dontShowAgainView = view;
		((CompoundButton) view).setOnCheckedChangeListener(new DozeModeCheckListener(this, target));
		view = Utils.findRequiredView(source, R.id.doze_mode_disable, "method 'onDisableClick'");
		disableView = view;
		view.setOnClickListener(new DozeDisableClickListener(this, target));
		view = Utils.findRequiredView(source, R.id.doze_mode_activate, "method 'onActivateClick'");
		activateView = view;
		view.setOnClickListener(new DozeActivateClickListener(this, target));
	}

	@Override
	@CallSuper
	public void unbind() {
		ActivityDozeMode target = this.target;
		// Because target is cleared just below, a second unbind call throws here instead of
		// touching views twice.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		// The activity's view fields are nulled so it no longer refers to views of its old layout.
		target.descriptionTextView = null;
		target.dontShowAgainCheckBox = null;

		((CompoundButton) dontShowAgainView).setOnCheckedChangeListener(null);
		dontShowAgainView = null;
		// Each listener is detached before its reference is dropped, since afterwards this binding
		// can no longer reach the view.
		disableView.setOnClickListener(null);
		disableView = null;
		activateView.setOnClickListener(null);
		activateView = null;
	}
}
