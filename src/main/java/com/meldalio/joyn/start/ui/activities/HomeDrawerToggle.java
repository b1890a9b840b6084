/*
 * Keeps the home screen in step with its navigation drawer. Closing the drawer scrolls the drawer
 * fragment to the top and rebuilds the options menu when that fragment is attached, then re-enters
 * the layout provider and refreshes the UI. Opening exits the layout provider first, then
 * refilters the drawer items if the fragment is attached.
 */
package com.meldalio.joyn.start.ui.activities;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

final class HomeDrawerToggle extends ActionBarDrawerToggle {
  final HomeActivity home;

  HomeDrawerToggle(HomeActivity home, Activity activity, DrawerLayout drawer) {
    super(activity, drawer, 0, 0);
    this.home = home;
  }

  public final void onDrawerClosed(View drawerView) {
    super.onDrawerClosed(drawerView);
    if(home.navigationDrawer.isAdded()) {
      home.navigationDrawer.scrollToTop();
      home.supportInvalidateOptionsMenu();
    }
    home.layoutProvider.onEnter();
    home.refreshUi();
  }

  public final void onDrawerOpened(View drawerView) {
    super.onDrawerOpened(drawerView);
    home.layoutProvider.onExit();
    if(home.navigationDrawer.isAdded()) {
      home.drawerAdapter.filterItems(home.getBaseContext());
      home.supportInvalidateOptionsMenu();
    }
  }
}
