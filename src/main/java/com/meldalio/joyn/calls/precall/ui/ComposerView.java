/*
 * Contract for the view that holds the composer values (urgent flag, subject, picture file,
 * location) and shows the session's delivery and upload state. The presenter reads these values
 * when a session starts or a call is placed.
 */
package com.meldalio.joyn.calls.precall.ui;

import android.location.Location;
import android.view.ActionMode;
import android.view.View;
import android.widget.TextView;

import java.io.File;

public interface ComposerView {
    void setSubjectEditorListener(TextView.OnEditorActionListener listener);
    void setOptionClickListener(View.OnClickListener listener);
    void hidePicture();
    void setActionModeCallback(ActionMode.Callback cbk);
    void hideSubject();
    String getSubject();
    void showPicture(File dstFile);
    void showLocation(Location loc);
    void hideLocation();
    void hideUrgent();
    void showLocationProgress();
    Location getLocation();
    /**
     * The presenter uses this to decide whether startCall needs a session and whether onCallStart
     * pushes values.
     */
    boolean hasAnyParams();
    void resetFields();
    void showDelivered();
    void showDisplayed();
    void showSent();
    void setPictureEnabled(boolean pictureSupported);
    void setSubject(String result);
    void resetOptions();
    void updateState();
    File getPictureFile();
    void showSessionError();
    void submitSubject();
    boolean isUrgentSet();
	void showProgress(long progressCount, long totalCount);
}
