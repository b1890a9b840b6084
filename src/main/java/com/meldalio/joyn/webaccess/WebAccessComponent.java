/*
 * Component contract for web access. Five methods inject the web access activity, the
 * code-generation, logout and scan-code fragments, and the connection view, and three getters
 * expose the features, the manager and the session store. DaggerWebAccessComponent implements it
 * with one shared manager and one shared session store per component.
 */
package com.meldalio.joyn.webaccess;

import com.meldalio.joyn.webaccess.ui.activities.WebAccessActivity;
import com.meldalio.joyn.webaccess.ui.fragments.GenerateCodeFragment;
import com.meldalio.joyn.webaccess.ui.fragments.LogoutFragment;
import com.meldalio.joyn.webaccess.ui.fragments.ScanCodeFragment;
import com.meldalio.joyn.webaccess.ui.widget.WebAccessConnectionView;
import com.meldalio.rcslib.chatsession.SessionInfo2;
import com.meldalio.rcslib.chatsession.WebAccessManager;

public interface WebAccessComponent {
  void injectWebAccessActivity(WebAccessActivity activity);
  void injectGenerateCodeFragment(GenerateCodeFragment fragment);
  void injectLogoutFragment(LogoutFragment fragment);
  void injectScanCodeFragment(ScanCodeFragment fragment);
  void injectConnectionView(WebAccessConnectionView view);

  WebAccessFeatures getWebAccessFeatures();

  WebAccessManager getWebAccessManager();
  SessionInfo2 getSessionStore();
}
