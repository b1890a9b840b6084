/*
 * Shows the name and size of a file shared during the call, and opens it in a viewer on tap. The
 * factory methods put the contact in the arguments, together with the path for a send or the
 * session id for a receive. The base class calls createPresenter once the view exists, and it
 * reads these arguments to build a FileShareSession. The file is set from the path in the
 * arguments, and again whenever the session reports a path through showFile; the label is
 * refreshed each time.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.incall.CallControlPresenter;
import com.meldalio.joyn.calls.incall.FileShareSession;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.rcslib.utils.StringUtils2;

import java.io.File;

/**
 * Shows a file (other than image or video) sent or received during the call, by name and size;
 * a tap opens it in a viewer.
 */
public class InCallFileFragment extends InCallContentShareFragment {
    private static final String CONTACT_NUMBER = "contactNumber";
    private static final String FILE_URI = "fileUri";
    private static final String SESSION_ID = "sessionId";

    @BindView(R.id.in_call_file_info) TextView fileInfo;

    /**
     * Sends the file at the given path.
     */
    public static InCallFileFragment newInstance(String contactNumber, String filePath) {
        return createFragment(contactNumber, filePath, null);
    }

    /**
     * Receives the file of the given transfer session.
     */
    public static InCallFileFragment newIncomingInstance(String contactNumber, String sessionId) {
        return createFragment(contactNumber, null, sessionId);
    }

    private static InCallFileFragment createFragment(String contactNumber, String filePath, String sessionId) {
        InCallFileFragment fragment = new InCallFileFragment();
        Bundle args = new Bundle();
        args.putString(CONTACT_NUMBER, contactNumber);
        args.putString(FILE_URI, filePath);
        // A blank session id is left out, so getString gives null for it instead of a blank
        // string.
        if (!StringUtils2.isBlank(sessionId)) {
            args.putString(SESSION_ID, sessionId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.in_call_file_fragment, container, false);
        // Binding has to happen here: the base onCreateView uses retryView as soon as this
        // returns, and posted view updates run only while unbinder is set.
        unbinder = ButterKnife.bind(this, view);
        // createPresenter runs after this, so on the first view this shows nothing unless a file
        // is already known.
        showFileInfo();
        return view;
    }

    @Override
    protected final void setContentOffset(float offset) {
        // The label is null once the view has been unbound.
        if (fileInfo != null) {
            fileInfo.setTranslationY(offset);
        }
    }

    @Override
    protected final void showFile(String filePath) {
        if (!StringUtils2.isBlank(filePath)) {
            // A blank path keeps whatever file is already known.
            file = new File(filePath);
        }
        deliverStatusView.setListener(new FileDeliverStatusListener(this));
        showFileInfo();
    }

    @Override
    protected final CallControlPresenter createPresenter() {
        String filePath = getArguments().getString(FILE_URI);
        if (!StringUtils2.isBlank(filePath)) {
            file = new File(filePath);
        }
        return new FileShareSession(getContext(), getArguments().getString(CONTACT_NUMBER), filePath,
                getArguments().getString(SESSION_ID), this);
    }

    /** Name and size of the file, once there is one. */
    void showFileInfo() {
        if (fileInfo != null && file != null) {
            // The name goes on the first line and the short size on the second; the size is read
            // from disk at this moment, so a file still being written shows its current length.
            fileInfo.setText(file.getName() + "\n" + Formatter.formatShortFileSize(getContext(), file.length()));
        }
    }

    @OnClick(R.id.in_call_file_open)
    void openFile() {
        // A received file may not be on disk yet, in which case the tap does nothing.
        if (file != null && file.exists()) {
            IntentLauncher.openFileViewer(getContext(), file);
        }
    }
}
