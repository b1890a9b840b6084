/*
 * When the home screen's floating menu opens, asks HomeActivity to set up the floating button for
 * the current tab.
 */
package com.meldalio.joyn.start.ui.activities;

import com.meldalio.joyn.common.ui.widget.floating.FloatingMenu;

final class HomeFloatingMenuListener implements FloatingMenu.OpenListener {
  final HomeActivity home;

  HomeFloatingMenuListener(HomeActivity home) {
    this.home = home;
  }

  @Override
  public final void onOpen() {
    home.setupFabForCurrentTab();
  }
}
