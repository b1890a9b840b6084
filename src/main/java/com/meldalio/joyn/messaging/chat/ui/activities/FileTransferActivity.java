/*
 * Shows a confirmation screen for one file chosen for sending, then hands the choice back to the
 * caller as an activity result. The FileTransfer parcel arrives in the launching intent, the
 * action bar title is picked from its mime type, and the file is checked again on every resume for
 * content and size. Too-large files leave the screen open with the send button disabled and an
 * error shown. The file path survives recreation through the saved instance state. createIntent
 * and sendFile write the same two extra keys, so the caller reads back exactly what it passed in.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.brasavik.rcs.utils.FileTransferHelper;
import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.messaging.chat.FileTransfer;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.files.FileUtils2;

import java.io.File;

/**
 * Activity to send a file to another chat participant
 *
 */
public class FileTransferActivity extends CustomABActivity {
    @BindView(R.id.file_transfer_file_size)
    protected TextView textViewFileSize;
    @BindView(R.id.file_transfer_file_description)
    protected TextView textViewFileName;
    @BindView(R.id.file_transfer_send)
    protected View regularTransferButton;
    @BindView(R.id.file_transfer_error)
    protected TextView textViewErrorMessage;

    private FileTransfer fileTransfer;
    private Unbinder unbinder;

    /**
     * File to be sent
     */
    volatile File file;

    /**
     * Read from the intent on each call rather than cached; false when there is no intent or the
     * extra is absent.
     */
    private boolean isMmsTransfer() {
        return getIntent() != null && getIntent().getBooleanExtra("mmsTransfer", false);
    }

    /**
     * Creates an intent to start this activity
     *
     * @param context Context from which to start this intent
     * @param fileTransfer FileTransfer to be sent
     * @param isMmsTransfer Determines if transfer is an MMS one
     * @return Intent to start this activity
     */
    public static Intent createIntent(Context context, FileTransfer fileTransfer, boolean isMmsTransfer) {
        Intent intent = new Intent(context, FileTransferActivity.class);
        // The whole FileTransfer parcel goes under the "fileName" key; onCreate and sendFile rely
        // on that same key.
        intent.putExtra("fileName", fileTransfer);
        intent.putExtra("mmsTransfer", isMmsTransfer);
        return intent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getContentViewId() {
        return R.layout.file_transfer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @BindView fields and click handlers through FileTransferActivity_ViewBinding;
        // the returned Unbinder is released in onDestroy.
        unbinder = ButterKnife.bind(this);
        // The file is read from storage; showing it needs neither the service nor the network.
        getActivityController().requireStoragePermission(true);
        getActivityController().setBackPressEnabled(true);
        getActivityController().setCheckRcsService(false);
        getActivityController().setCheckNetwork(false);
        getActivityController().setCheckRoaming(false);
        fileTransfer = getIntent().getParcelableExtra("fileName");
        // A missing parcel or blank path ends the screen before file is set, so nothing below runs
        // without a path.
        if (fileTransfer == null || StringUtils2.isBlank(fileTransfer.getFilePath())) {
            Toast.makeText(getApplicationContext(), R.string.transfer_selection_error_no_file_selected, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Initial file from the parcel; onCreateRestoreInstanceState may later replace it with the
        // saved path.
        file = new File(fileTransfer.getFilePath());
        ActionBar actionBar2 = getSupportActionBar();
        // Video is tested before image, and anything matching neither gets the generic title.
        if (fileTransfer.getMimeType().isVideo()) {
            actionBar2.setTitle(R.string.file_transfer_header_video);
        }
        else if (fileTransfer.getMimeType().isImage()) {
            actionBar2.setTitle(R.string.file_transfer_header_image);
        }
        else {
            actionBar2.setTitle(R.string.file_transfer_header_other);
        }

        findViewById(R.id.file_transfer_generic_file_preview).setOnClickListener(new FileTransferClickListener(this));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateRestoreInstanceState(Bundle savedInstanceState) {
        super.onCreateRestoreInstanceState(savedInstanceState);
        String filePath = savedInstanceState.getString("activityStateFilePath");
        // onSaveInstanceState writes an empty string when file was null; the blank check keeps
        // file unchanged in that case.
        if (!StringUtils2.isBlank(filePath)) {
            file = new File(filePath);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling after unbinding matters because a second unbind on the binding throws
        // IllegalStateException.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so a file that is no longer accepted by
        // isNonEmptyFile after returning to the screen closes it with a toast.
        if (!FileUtils2.isNonEmptyFile(file)) {
            Toast.makeText(getApplicationContext(), R.string.transfer_selection_could_not_sent_this_kind_of_resource, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        textViewFileName.setText(file.getName());
        textViewFileSize.setText(getString(R.string.transfer_file_size,
                FilePathUtils.getFileSizeString(file)));
        File fileToSend = file;
        boolean exceedsMaxSize;
        // MMS uses a fixed byte limit, others defer to the helper. Example: a 307,201-byte file is
        // too large as MMS but may pass the helper's limit.
        if (isMmsTransfer()) {
            // MMS attachments are limited to 300 KB
            exceedsMaxSize = fileToSend.length() > 307200L;
        } else {
            exceedsMaxSize = FileTransferHelper.Outgoing.exceedsMaxSize(fileToSend.length());
        }
        // Only ever disables the button; nothing here re-enables it for this instance.
        if (exceedsMaxSize) {
            regularTransferButton.setEnabled(false);
            textViewErrorMessage.setText(R.string.file_transfer_too_large);
            textViewErrorMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Empty string stands for no file; the restore path treats blank as absent.
        outState.putString("activityStateFilePath", this.file != null ? this.file.getPath() : "");
        super.onSaveInstanceState(outState);
    }

    /**
     * Cancels the file transfer
     */
    @OnClick(R.id.file_transfer_cancel)
    protected void cancelTransfer() {
        // No result data is attached, so the caller only sees the cancelled code.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Sends the file
     */
    @OnClick(R.id.file_transfer_send)
    protected void sendFile() {
        Intent data = new Intent();
        // Returns the parcel from the launching intent, not the possibly restored file field,
        // together with the same MMS flag.
        data.putExtra("fileName", fileTransfer);
        data.putExtra("mmsTransfer", isMmsTransfer());
        setResult(RESULT_OK, data);
        finish();
    }
}
