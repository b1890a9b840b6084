/*
 * Connects ImprintActivity's three bound fields to views in its layout by id and type. unbind
 * nulls them and may run only once.
 */
package com.meldalio.joyn.start.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class ImprintActivity_ViewBinding implements Unbinder {

	private ImprintActivity target;

	@UiThread
	public ImprintActivity_ViewBinding(final ImprintActivity target, final View source) {
		this.target = target;

		// A missing id or wrong view type throws at bind time, with the quoted field description.
		target.imprintText = Utils.findRequiredViewAsType(source, R.id.imprint_loading, "field 'imprintText'", TextView.class);
		target.container = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'container'", LinearLayout.class);
		target.imprintWebView = Utils.findRequiredViewAsType(source, R.id.imprint_web, "field 'imprintWebView'", WebView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		ImprintActivity target = this.target;
		// target is nulled right after this check, so a second unbind throws here.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.imprintText = null;
		target.container = null;
		target.imprintWebView = null;
	}
}
