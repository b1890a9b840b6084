/*
 * Turns an error message event into a short toast, formatting its string resource with its
 * arguments, and then finishes the host activity; null messages are ignored.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.meldalio.rcslib.utils.livedata.MessageEventLiveData;

final class LocationShareErrorObserver implements Observer<MessageEventLiveData.Message2> {
  final LocationShareFragment fragment;

  LocationShareErrorObserver(LocationShareFragment fragment) {this.fragment = fragment;}

  @Override
  public void onChanged(@Nullable MessageEventLiveData.Message2 message) {
    if (message != null) {
      // The cast hands args over as the format-argument array itself.
      Toast.makeText(fragment.getContext(),
              fragment.getString(message.stringRes, (Object[]) message.args),
              Toast.LENGTH_SHORT).show();
      fragment.getActivity().finish();
    }
  }
}
