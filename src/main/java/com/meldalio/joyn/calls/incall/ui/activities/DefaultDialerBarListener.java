package com.meldalio.joyn.calls.incall.ui.activities;

import com.meldalio.joyn.calls.incall.ui.fragments.DialerFragment;
import com.meldalio.joyn.calls.incall.ui.widget.CallCommanderBarManager;
import com.meldalio.joyn.calls.precall.ui.fragments.PreCallFragment;
import com.meldalio.rcslib.utils.media.MediaUtils;

final class DefaultDialerBarListener implements CallCommanderBarManager.CallBarListener {
  final CallCommanderDefaultDialerActivity host;

  DefaultDialerBarListener(CallCommanderDefaultDialerActivity host) {
    this.host = host;
  }

  /**
   * Showing the dialer sets answerPending and hides the full-screen bar. Hiding it falls
   * back to the pre-call overlay, or hides the overlay entirely.
   */
  @Override
    public final void onDialerToggled(boolean shouldShow) {
    host.answerPending = shouldShow;
    if (shouldShow) {
      host.setBarVisible(false);
      host.showOverlayFragment(DialerFragment.newInstance());
    }
    else if (host.callComposerInfo != null && host.callComposerInfo.isAnyParamSet() && host.callComposerInfo.isComplete()) {
      host.showOverlayFragment(PreCallFragment.newInstance(host.callComposerInfo, null));
    }
    else {
      host.dismissOverlay();
      if (host.shouldShowBar()) {
        // The full-screen bar comes back only when it should show.
        host.setBarVisible(true);
      }
    }
  }

  @Override
  public final void onSpeakerToggled(boolean enable) {
    host.speakerOn = enable;
    host.headsetOrSpeakerActive = MediaUtils.isHeadsetConnected(host.audioManager) || host.speakerOn;
  }
}
