package com.meldalio.joyn.common.ui.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class CustomSwitchCompat extends SwitchCompat {

	private CompoundButton.OnCheckedChangeListener checkedListener = null;

	public CustomSwitchCompat(Context context) {
		super(context);
	}

	public CustomSwitchCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		// Stored here only, so setChecked() notifies it exactly once per call.
		checkedListener = listener;
	}

	/**
	 * Notifies the stored listener on every call, also when the checked state did not change.
	 * @param checked the new checked state
     */
	@Override
	public void setChecked(boolean checked) {
		// super fires the normal checked listener only on an actual change.
		super.setChecked(checked);
		if (checkedListener != null) {
			// The stored listener gets isChecked() after the update, not the argument.
			checkedListener.onCheckedChanged(this, isChecked());
		}
	}
}
