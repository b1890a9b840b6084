/*
 * Wires FileTransferActivity to its layout: the constructor looks up the four required views and
 * stores them in the activity's fields, and attaches click handlers that call sendFile and
 * cancelTransfer. The send view serves both as a field and as a click target. unbind reverses all
 * of this, clearing the activity's fields and the listeners, and may be called only once.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class FileTransferActivity_ViewBinding implements Unbinder {
  private FileTransferActivity target;

  private View sendView;

  private View cancelView;

  @UiThread
  public FileTransferActivity_ViewBinding(final FileTransferActivity target, View source) {
    this.target = target;

    View view;
    target.textViewFileSize = Utils.findRequiredViewAsType(source, R.id.file_transfer_file_size, "field 'textViewFileSize'", TextView.class);
    target.textViewFileName = Utils.findRequiredViewAsType(source, R.id.file_transfer_file_description, "field 'textViewFileName'", TextView.class);
    // One lookup serves both the regularTransferButton field and the sendFile click handler.
    view = Utils.findRequiredView(source, R.id.file_transfer_send, "field 'regularTransferButton' and method 'sendFile'");
    target.regularTransferButton = view;
    sendView = view;
    // The debouncing listener drops repeated clicks in quick succession, so a double tap does not
    // call sendFile twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendFile();
      }
    });
    target.textViewErrorMessage = Utils.findRequiredViewAsType(source, R.id.file_transfer_error, "field 'textViewErrorMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.file_transfer_cancel, "method 'cancelTransfer'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancelTransfer();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FileTransferActivity target = this.target;
    // A second unbind fails here; the activity nulls its Unbinder after use for that reason.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewFileSize = null;
    target.textViewFileName = null;
    target.regularTransferButton = null;
    target.textViewErrorMessage = null;

    // Removing the listeners stops the views from holding references to the activity after
    // unbinding.
    sendView.setOnClickListener(null);
    sendView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
