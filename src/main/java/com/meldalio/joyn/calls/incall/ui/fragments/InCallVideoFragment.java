/*
 * Shows a video shared during a call: a Picasso thumbnail of the local file, a play button, and
 * playback through a MediaPlayer drawing onto a TextureView surface. The factories store the
 * contact number and either a local file uri or an existing session id in the arguments, and
 * createPresenter reads them back into a FileShareSession and the inherited file field.
 * onSurfaceTextureAvailable prepares the player right away when the session is not active, and
 * showFile prepares it when the session is active. play() starts only while prepared is true, and
 * onDestroyView releases the player.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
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
import com.meldalio.rcslib.utils.StringUtils2;

import java.io.File;

import javax.inject.Inject;
import timber.log.Timber;

public class InCallVideoFragment extends InCallContentShareFragment implements TextureView.SurfaceTextureListener {
    private static final String FILE_URI = "fileUri";
    private static final String CONTACT_NUMBER = "contactNumber";
    private static final String SESSION_ID = "sessionId";

    @BindView(R.id.inc_call_video_preview)
    ImageView mVideoPreview;
    @BindView(R.id.in_call_video_play) ImageView mPlayBtn;
    @BindView(R.id.in_call_content_preview) TextureView mTextureView;

    @Inject Picasso picasso;

    /** The media player to use for video playback */
    private MediaPlayer mediaPlayer;
    /** The texture surface */
    private Surface surface;
    /** Marker if the player is ready for playback or not */
    boolean prepared;
    /** Set when playback reaches the end, cleared when it starts again */
    boolean playbackEnded;

    /**
     * Creates a new instance configured with the given contact number and local uri
     *
     * @param contactNumber the contact number
     * @param uri the file to use as local copy
     *
     * @return fragment instance
     */
    public static InCallVideoFragment newInstance(String contactNumber, String uri) {
        return createFragment(contactNumber, uri, null);
    }

    /**
     * Creates a new instance configured to reuse the existing session
     *
     * @param contactNumber the contact number
     * @param sessionId the existing session
     *
     * @return fragment instance
     */
    public static InCallVideoFragment newInstanceForSession(String contactNumber, String sessionId) {
        return createFragment(contactNumber, null, sessionId);
    }

    private static InCallVideoFragment createFragment(String contactNumber, String uri, String sessionId) {
        InCallVideoFragment f = new InCallVideoFragment();
        Bundle args = new Bundle();

        // The uri is stored even when it is null, as it is for newInstanceForSession;
        // createPresenter then leaves file unset.
        args.putString(FILE_URI, uri);
        args.putString(CONTACT_NUMBER, contactNumber);
        // A blank session id is left out of the arguments, so createPresenter reads null for it.
        if (!StringUtils2.isBlank(sessionId)) {
            args.putString(SESSION_ID, sessionId);
        }

        f.setArguments(args);
        return f;
    }

    /***
     * Configure media player and prepare the playback.
     */
    private void prepareMediaPlayer() {
        try {
            // The first call creates the player. Later calls reset the existing player to idle so
            // a new data source can be set, and clear prepared because the earlier preparation no
            // longer applies.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.reset();
                prepared = false;
            }
            // If file is null here, the resulting NullPointerException is caught by the handler
            // below and only logged.
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.setSurface(surface);
            mediaPlayer.setOnPreparedListener(new VideoPreparedListener(this));
            mediaPlayer.setOnCompletionListener(new VideoCompletionListener(this));
            // Preparation runs asynchronously and reports to the prepared listener registered
            // above. Until prepared becomes true, play() does nothing.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Timber.i(e, "Fail to start video");
        }
    }

    /** Showing preview thumbnail of the local file. */
    private void showPreview() {
        // Skips the thumbnail when no local file was given or the file is missing on disk.
        if (file != null && file.exists()) {
            picasso.load(file).into(mVideoPreview);
        }
    }

    @Override
    protected final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.in_call_video_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        // This listener is what later supplies the playback surface and, for inactive sessions,
        // starts preparation.
        mTextureView.setSurfaceTextureListener(this);
        showPreview();
        return view;
    }

    @Override
    protected final void setContentOffset(float offset) {
        // mPlayBtn is null before binding and after unbind, so offsets that arrive at those times
        // are ignored.
        if (mPlayBtn != null) {
            mPlayBtn.setTranslationY(offset);
        }
    }

    @Override
    protected final void showFile(String filePath) {
        // Only an active session prepares the player here; the inactive case is handled in
        // onSurfaceTextureAvailable.
        if (((FileShareSession)presenter).isActive()) {
            showPreview();
            prepareMediaPlayer();
        }

        deliverStatusView.setListener(new VideoStatusListener(this));
        deliverStatusView.setState(2);
    }

    @Override
    protected final CallControlPresenter createPresenter() {
        String localFileUri = getArguments().getString(FILE_URI);
        String otherParty = getArguments().getString(CONTACT_NUMBER);
        String sessionId = getArguments().getString(SESSION_ID);

        // A blank uri leaves file untouched, which is the case for fragments created with
        // newInstanceForSession.
        if (!StringUtils2.isBlank(localFileUri)) {
            file = new File(localFileUri);
        }

        return new FileShareSession(getContext(), otherParty, localFileUri, sessionId, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RcsApplication.getRcsComponent().inject(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting the field to null makes the next prepareMediaPlayer create a new player instead
        // of resetting a released one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        // Wraps the texture so the MediaPlayer can render into it; prepareMediaPlayer hands this
        // surface to the player.
        surface = new Surface(surfaceTexture);
        // if session is not active, prepare playback right away
        if (!((FileShareSession)presenter).isActive()) {
            prepareMediaPlayer();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surface != null) {
            surface.release();
        }
        // Returning true means the TextureView releases the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @OnClick(R.id.in_call_video_play)
    protected void play() {
        // Taps are ignored until preparation has finished. Starting also clears playbackEnded and
        // hides the play button.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            playbackEnded = false;
            mPlayBtn.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.in_call_content_preview)
    protected void toggleVideoPlayback() {
        // A tap on the video pauses it and shows the play button again when it is playing;
        // otherwise it acts like the play button.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mPlayBtn.setVisibility(View.VISIBLE);
            }
        } else {
            play();
        }
    }
}
