/*
 * Keeps the dialer activity's headsetOrSpeakerActive flag current as audio devices are added or
 * removed. Each event recomputes the flag as "headset connected or speaker on".
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import com.meldalio.rcslib.utils.media.MediaUtils;

final class DefaultDialerAudioDeviceCallback extends AudioDeviceCallback {
  final CallCommanderDefaultDialerActivity host;

  DefaultDialerAudioDeviceCallback(CallCommanderDefaultDialerActivity host) {
    this.host = host;
  }

  @Override
  public final void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
    super.onAudioDevicesAdded(addedDevices);
    // The flag comes from the whole current state, so the device arrays passed in are never read.
    host.headsetOrSpeakerActive = MediaUtils.isHeadsetConnected(host.audioManager) || host.speakerOn;
  }

  @Override
  public final void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
    super.onAudioDevicesRemoved(removedDevices);
    host.headsetOrSpeakerActive = MediaUtils.isHeadsetConnected(host.audioManager) || host.speakerOn;
  }
}
