/*
 * Dagger component that builds the web access object graph and injects the web access activity,
 * fragments and connection view. initialize wires the factories in dependency order: the context
 * provider first, then the features, the session store, and the manager built from the module, the
 * context and the session store. Each of the three DoubleCheck-wrapped providers creates its
 * object once and returns that instance on every later call. All five injectors and the getters
 * therefore share one WebAccessManager and one SessionInfo2.
 */
package com.meldalio.joyn.webaccess;

import android.content.Context;

import com.meldalio.joyn.BaseModule;
import com.meldalio.joyn.ContextFactory;
import com.meldalio.joyn.webaccess.ui.activities.WebAccessActivity;
import com.meldalio.joyn.webaccess.ui.activities.WebAccessActivityMembersInjector;
import com.meldalio.joyn.webaccess.ui.fragments.GenerateCodeFragment;
import com.meldalio.joyn.webaccess.ui.fragments.GenerateCodeFragment_MembersInjector;
import com.meldalio.joyn.webaccess.ui.fragments.LogoutFragment;
import com.meldalio.joyn.webaccess.ui.fragments.LogoutFragment_MembersInjector;
import com.meldalio.joyn.webaccess.ui.fragments.ScanCodeFragment;
import com.meldalio.joyn.webaccess.ui.fragments.ScanCodeFragment_MembersInjector;
import com.meldalio.joyn.webaccess.ui.widget.WebAccessConnectionView;
import com.meldalio.joyn.webaccess.ui.widget.WebAccessConnectionView_MembersInjector;
import com.meldalio.rcslib.chatsession.SessionInfo2;
import com.meldalio.rcslib.chatsession.WebAccessManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class DaggerWebAccessComponent implements WebAccessComponent {
  private Provider<Context> contextProvider;
  private Provider<WebAccessFeatures> webAccessFeaturesProvider;
  private Provider<SessionInfo2> sessionProvider;
  private Provider<WebAccessManager> managerProvider;
  private MembersInjector<WebAccessActivity> webAccessActivityInjector;
  private MembersInjector<GenerateCodeFragment> generateCodeFragmentInjector;
  private MembersInjector<LogoutFragment> logoutFragmentInjector;
  private MembersInjector<ScanCodeFragment> scanCodeFragmentInjector;
  private MembersInjector<WebAccessConnectionView> connectionViewInjector;

  /**
   * The assert only runs with assertions enabled; build never passes null.
   */
  private DaggerWebAccessComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: contextProvider and sessionProvider must already be assigned when the providers
   * that take them are created, or those factories would receive null.
   */
  private void initialize(final Builder builder) {
    // The context provider is not wrapped in DoubleCheck, so each request goes back to
    // ContextFactory.
    this.contextProvider = ContextFactory.create(builder.baseModule);
    this.webAccessFeaturesProvider = dagger.internal.DoubleCheck.provider(WebAccessFeaturesFactory.create(builder.webAccessModule, contextProvider));
    this.sessionProvider = dagger.internal.DoubleCheck.provider(WebAccessSettingsFactory.create(builder.webAccessModule));
    this.managerProvider = dagger.internal.DoubleCheck.provider(WebAccessClientFactory.create(builder.webAccessModule, contextProvider, sessionProvider));
    this.webAccessActivityInjector = WebAccessActivityMembersInjector.create(managerProvider);
    this.generateCodeFragmentInjector = GenerateCodeFragment_MembersInjector.create(managerProvider);
    this.logoutFragmentInjector = LogoutFragment_MembersInjector.create(managerProvider);
    this.scanCodeFragmentInjector = ScanCodeFragment_MembersInjector.create(managerProvider);
    this.connectionViewInjector = WebAccessConnectionView_MembersInjector.create(managerProvider);
  }

  /**
   * Each inject method passes its target to the injector created in initialize, which sets the
   * manager from managerProvider.
   */
  @Override
  public final void injectWebAccessActivity(WebAccessActivity activity) {
    webAccessActivityInjector.injectMembers(activity);
  }

  @Override
  public final void injectGenerateCodeFragment(GenerateCodeFragment fragment) {
    generateCodeFragmentInjector.injectMembers(fragment);
  }

  @Override
  public final void injectLogoutFragment(LogoutFragment fragment) {
    logoutFragmentInjector.injectMembers(fragment);
  }

  @Override
  public final void injectScanCodeFragment(ScanCodeFragment fragment) {
    scanCodeFragmentInjector.injectMembers(fragment);
  }

  @Override
  public final void injectConnectionView(WebAccessConnectionView view) {
    connectionViewInjector.injectMembers(view);
  }

  @Override
  public final WebAccessFeatures getWebAccessFeatures() {
    return webAccessFeaturesProvider.get();
  }

  @Override
  public final WebAccessManager getWebAccessManager() {
    return managerProvider.get();
  }

  @Override
  public final SessionInfo2 getSessionStore() {
    // Returns the same SessionInfo2 instance that was handed to the manager's factory.
    return sessionProvider.get();
  }

  /**
   * Collects the modules before build; each setter rejects null through checkNotNull.
   */
  public static final class Builder {
    private BaseModule baseModule;
    private WebAccessModule webAccessModule;

    private Builder() {
    }

    public final Builder setBaseModule(BaseModule baseModule) {
      this.baseModule = dagger.internal.Preconditions.checkNotNull(baseModule);
      return this;
    }

    public final Builder setWebAccessModule(WebAccessModule webAccessModule) {
      this.webAccessModule = dagger.internal.Preconditions.checkNotNull(webAccessModule);
      return this;
    }

    /**
     * BaseModule is required, and a missing one throws IllegalStateException. WebAccessModule is
     * optional and defaults to a new instance, so builder().setBaseModule(m).build() is enough.
     */
    public final WebAccessComponent build() {
      if (baseModule == null) {
        throw new IllegalStateException(BaseModule.class.getCanonicalName() + " must be set");
      }
      if (webAccessModule == null) {
        this.webAccessModule = new WebAccessModule();
      }
      return new DaggerWebAccessComponent(this);
    }
  }
}
