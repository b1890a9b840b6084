/*
 * Maps each broadcast option to the view id of its menu entry and back; fromResId turns a selected
 * id into the option and falls back to RCS_SMS for any id it does not know.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.compose;

import com.meldalio.joyn.R;

public enum BroadcastMethod {
	RCS_SMS(R.id.broadcast_method_rcs_and_sms),
	RCS(R.id.broadcast_method_rcs),
	SMS(R.id.broadcast_method_sms);
	
	private int resId;
	
	BroadcastMethod(int resId) {
		this.resId = resId;
	}
	
	public static BroadcastMethod fromResId(int resId) {
	    switch(resId) {
	        case R.id.broadcast_method_rcs_and_sms:
	            return RCS_SMS;
            case R.id.broadcast_method_sms:
                return SMS;
	        case R.id.broadcast_method_rcs:
                return RCS;
            default:
                return RCS_SMS;
	    }
	}

    /**
     * @return the resId
     */
    public final int getResId() {
        return resId;
    }
}
