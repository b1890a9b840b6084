/*
 * Connects HomeActivity's layout views to its fields, failing at bind time if any required id is
 * missing or has the wrong type. The overlay view is the only one given a click listener, built
 * from this binding and the activity. unbind clears every field set here and that listener, and
 * may run only once.
 */
package com.meldalio.joyn.start.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.widget.CustomViewPager;
import com.meldalio.joyn.common.ui.widget.floating.FloatingMenu;

public class HomeActivity_ViewBinding implements Unbinder {

	private HomeActivity target;

	private View overlayView;

	@UiThread
	public HomeActivity_ViewBinding(final HomeActivity target, final View source) {
		this.target = target;

		// Each findRequiredViewAsType both finds the view and casts it to the given class; a
		// mismatch throws with the quoted field description.
		target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
		target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", CustomViewPager.class);
		target.bottomNavigation = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'bottomNavigation'", BottomNavigationView.class);
		target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
		target.fam = Utils.findRequiredViewAsType(source, R.id.fam, "field 'fam'", FloatingMenu.class);
		// famOverlay is both a field and the click target for onOverlayClick, so it is stored on
		// the activity and kept in overlayView for unbind.
		View view = Utils.findRequiredView(source, R.id.fam_overlay, "field 'famOverlay' and method 'onOverlayClick'");
		target.famOverlay = view;
		overlayView = view;
		view.setOnClickListener(new OverlayClickListener(this, target));
		target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		HomeActivity target = this.target;
		// target is nulled right after this check, so a second unbind throws here.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		// Every field assigned in the constructor is cleared, leaving the activity with no
		// references to views of its old layout.
		target.drawerLayout = null;
		target.viewPager = null;
		target.bottomNavigation = null;
		target.fab = null;
		target.fam = null;
		target.famOverlay = null;
		target.appBarLayout = null;

		// The overlay's listener is removed before the local reference is dropped, since
		// afterwards it cannot be reached.
		overlayView.setOnClickListener(null);
		overlayView = null;
	}
}
