/*
 * Fills the CallShareManager field of a DrawOverPermissionDialogActivity from one provider. create
 * builds the injector, and injectMembers reads the provider once on every call.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import com.meldalio.rcslib.core.api.calls.gsm.CallShareManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class DrawOverPermissionDialogActivityInjector implements MembersInjector<DrawOverPermissionDialogActivity> {
  private final Provider<CallShareManager> shareManagerProvider;

  private DrawOverPermissionDialogActivityInjector(Provider<CallShareManager> shareManagerProvider) {
    // The assert checks only when assertions are enabled.
    assert shareManagerProvider != null;
    this.shareManagerProvider = shareManagerProvider;
  }

  public static MembersInjector<DrawOverPermissionDialogActivity> create(Provider<CallShareManager> shareManagerProvider) {
    return new DrawOverPermissionDialogActivityInjector(shareManagerProvider);
  }

  @Override
  public void injectMembers(DrawOverPermissionDialogActivity instance) {
    // A null activity is rejected before the provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.callShareManager = shareManagerProvider.get();
  }
}
