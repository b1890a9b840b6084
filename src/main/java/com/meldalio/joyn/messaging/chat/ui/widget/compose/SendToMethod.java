/*
 * Maps each send-to option to the view id of its menu entry and back; fromResId turns a selected
 * id into the option and returns RCS_MMS for any unknown id.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.compose;

import com.meldalio.joyn.R;

public enum SendToMethod {
	RCS_MMS(R.id.send_to_method_rcs_and_mms),
	RCS(R.id.send_to_method_rcs),
	MMS(R.id.send_to_method_mms);
	
	private int resId;
	
	SendToMethod(int resId) {
		this.resId = resId;
	}
	
	public static SendToMethod fromResId(int resId) {
	    switch(resId) {
	        case R.id.send_to_method_rcs:
	            return RCS;
	        case R.id.send_to_method_mms:
                return MMS;
            case R.id.send_to_method_rcs_and_mms:
                return RCS_MMS;
            default:
                return RCS_MMS;
	    }
	}

    /**
     * @return the resId
     */
    public final int getResId() {
        return resId;
    }
}
