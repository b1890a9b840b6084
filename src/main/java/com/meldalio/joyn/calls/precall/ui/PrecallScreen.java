/*
 * Host of the pre-call UI: supplies the activity for dialogs, permissions and results, and shows
 * or hides options and the editing state.
 */
package com.meldalio.joyn.calls.precall.ui;

import android.app.Activity;

public interface PrecallScreen {
	Activity getActivity();
	void showOptions();
	void hideOptions();
	void setEditing(boolean isEditing);
}
