/*
 * Binds a history row's views into its ItemViewHolder and wires the row's root to click and
 * long-click listeners; unbind reverses both and may run only once.
 */
package com.meldalio.joyn.ipcall.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;

public class VideoCallHistoryAdapter$ItemViewHolder_ViewBinding implements Unbinder
{
	private VideoCallHistoryAdapter.ItemViewHolder target;
	private View sourceView;

	@UiThread
	public VideoCallHistoryAdapter$ItemViewHolder_ViewBinding(final VideoCallHistoryAdapter.ItemViewHolder target, View source)
	{
		this.target = target;
		// Each lookup throws if the id is missing from the row layout, and the string names the
		// field in that error message.
		target.profilePhoto = Utils.findRequiredViewAsType(source, R.id.item_photo, "field 'profilePhoto'", ContactImageView.class);
		target.enrichCallButton = Utils.findRequiredView(source, R.id.item_enrich_call, "field 'enrichCallButton'");
		target.displayName = Utils.findRequiredViewAsType(source, R.id.item_display_name, "field 'displayName'", TextView.class);
		View view = Utils.findRequiredView(source, R.id.ll_root, "method 'onClick' and method 'onLongClick'");
		// The root view is kept so unbind can detach its listeners later.
		this.sourceView = view;
		view.setOnClickListener(new ItemViewHolderClickListener(this, target));
		view.setOnLongClickListener(new ItemViewHolderLongClickListener(this, target));
	}

	@CallSuper
	@Override
	public void unbind()
	{
		VideoCallHistoryAdapter.ItemViewHolder tempTarget = target;
		if (tempTarget == null)
		{
			// A second unbind call fails here because the first one nulled target.
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Nulling the fields and listeners drops the references between the holder, this binding
		// and the row view.
		this.target = null;
		tempTarget.profilePhoto = null;
		tempTarget.enrichCallButton = null;
		tempTarget.displayName = null;
		this.sourceView.setOnClickListener(null);
		this.sourceView.setOnLongClickListener(null);
		this.sourceView = null;
	}
}
