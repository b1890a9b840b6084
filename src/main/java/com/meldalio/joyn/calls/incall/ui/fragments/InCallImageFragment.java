package com.meldalio.joyn.calls.incall.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.incall.CallControlPresenter;
import com.meldalio.joyn.calls.incall.FileShareSession;
import com.meldalio.joyn.calls.incall.ImageShareSession;
import com.meldalio.joyn.messaging.chat.ui.activities.MediaPreviewActivity;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.utils.StringUtils2;

import java.io.File;

import javax.inject.Inject;

/**
 * Shows an image shared during the call: one picked here and sent, or one received through an
 * image share session or a file transfer.
 */
public class InCallImageFragment extends InCallContentShareFragment {
    private static final String CONTACT_NUMBER = "contactNumber";
    private static final String FILE_URI = "fileUri";
    private static final String SESSION_ID = "sessionId";
    private static final String FILE_TRANSFER = "fileTransfer";
    /** Delay before looking again for a received image that is not on disk yet. */
    private static final long RELOAD_DELAY = 1000L;

    @BindView(R.id.in_call_content_preview) ImageView contentView;

    @Inject CapabilityManager capabilitiesService;
    @Inject Picasso picasso;

    /**
     * Sends the image at the given path.
     */
    public static InCallImageFragment newInstance(String contactNumber, String imagePath) {
        InCallImageFragment fragment = new InCallImageFragment();
        Bundle args = new Bundle();
        args.putString(CONTACT_NUMBER, contactNumber);
        args.putString(FILE_URI, imagePath);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Receives the image of the given session; fileTransfer tells a file transfer from an image
     * share session.
     */
    public static InCallImageFragment newInstance(String contactNumber, String sessionId, boolean fileTransfer) {
        InCallImageFragment fragment = new InCallImageFragment();
        Bundle args = new Bundle();
        args.putString(CONTACT_NUMBER, contactNumber);
        args.putString(SESSION_ID, sessionId);
        args.putBoolean(FILE_TRANSFER, fileTransfer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RcsApplication.getRcsComponent().inject(this);
    }

    @Override
    protected final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.in_call_image_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        // An outgoing image is on disk already and shows at once.
        if (file != null) {
            tryImageDownloadAfterDelay(file);
        }
        return view;
    }

    @Override
    protected final void setContentOffset(float offset) {
        // nothing to do
    }

    @Override
    protected final void showFile(String filePath) {
        if (!StringUtils2.isBlank(filePath)) {
            file = new File(filePath);
        }
        tryImageDownloadAfterDelay(file);
    }

    @Override
    public void setAvatar(Drawable avatar) {
        // The thumbnail of a received image is shown until the image itself is there.
        post(new SetImageDrawableRunnable(this, avatar));
    }

    @Override
    protected final CallControlPresenter createPresenter() {
        String contact = getArguments().getString(CONTACT_NUMBER);
        String imagePath = getArguments().getString(FILE_URI);
        String sessionId = getArguments().getString(SESSION_ID);
        if (!StringUtils2.isBlank(imagePath)) {
            file = new File(imagePath);
        }
        if (getArguments().getBoolean(FILE_TRANSFER, false)) {
            return new FileShareSession(getContext(), contact, imagePath, sessionId, this);
        }
        return new ImageShareSession(getContext(), contact, imagePath, sessionId, this);
    }

    /**
     * Shows the image once its file has content; a received file may still be written, so it is
     * looked at again a little later.
     */
    void tryImageDownloadAfterDelay(File image) {
        if (image == null) {
            return;
        }
        if (image.length() > 0) {
            picasso.load(image).into(contentView);
        } else {
            postDelayed(new ReloadImageRunnable(this), RELOAD_DELAY);
        }
    }

    @OnClick(R.id.in_call_content_preview)
    void openImageInFullScreen() {
        if (file != null && file.exists()) {
            startActivity(MediaPreviewActivity.createIntent(getContext(), file, null));
        }
    }
}
