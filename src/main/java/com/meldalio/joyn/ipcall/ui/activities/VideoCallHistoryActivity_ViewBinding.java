/*
 * Binds VideoCallHistoryActivity's views. The constructor looks up each required view by id,
 * assigns it to the matching activity field and sets a click listener on the action row. unbind
 * clears them all again.
 */
package com.meldalio.joyn.ipcall.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.camera.ui.widget.OutgoingVideoPreview;
import com.meldalio.joyn.permissions.ui.widget.PermissionsView;

public class VideoCallHistoryActivity_ViewBinding implements Unbinder {
  private VideoCallHistoryActivity target;

  private View launchContactsView;

  @UiThread
  public VideoCallHistoryActivity_ViewBinding(final VideoCallHistoryActivity target, View source) {
    this.target = target;

    View view;
    target.content = Utils.findRequiredViewAsType(source, R.id.rv_content, "field 'content'", RecyclerView.class);
    target.permissionsView = Utils.findRequiredViewAsType(source, R.id.camera_permissions, "field 'permissionsView'", PermissionsView.class);
    target.cameraPreview = Utils.findRequiredViewAsType(source, R.id.video_preview, "field 'cameraPreview'", OutgoingVideoPreview.class);
    target.emptyView = Utils.findRequiredView(source, R.id.fl_empty_view, "field 'emptyView'");
    target.videoButtonCardView = Utils.findRequiredView(source, R.id.cv_action, "field 'videoButtonCardView'");
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The clicked view is kept so unbind can detach its listener later.
    view = Utils.findRequiredView(source, R.id.ll_action, "method 'launchContacts'");
    launchContactsView = view;
    // The listener holds both this binding and the activity, and routes clicks to launchContacts.
    view.setOnClickListener(new LaunchContactsClickListener(this, target));
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoCallHistoryActivity target = this.target;
    // A second unbind throws. Clearing target first makes every later call fail the same way.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.permissionsView = null;
    target.cameraPreview = null;
    target.emptyView = null;
    target.videoButtonCardView = null;
    target.drawerLayout = null;
    target.toolbar = null;

    // Removing the listener drops its references to the activity and to this binding.
    launchContactsView.setOnClickListener(null);
    launchContactsView = null;
  }
}
