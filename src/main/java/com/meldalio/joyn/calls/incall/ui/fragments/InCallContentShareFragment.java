package com.meldalio.joyn.calls.incall.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.incall.CallControlPresenter;
import com.meldalio.joyn.calls.incall.CallControlView;
import com.meldalio.joyn.messaging.chat.ui.widget.DeliverStatusView;
import com.meldalio.joyn.messaging.chat.ui.widget.RetryView;

import java.io.File;

/**
 * Overlay shown in the call screen while a content share (image, video, file, location) runs.
 * The subclass inflates the content; this class drives the pending, delivery and retry views
 * from the share session, which reports through {@link CallControlView} from any thread.
 */
public abstract class InCallContentShareFragment extends DialogFragment implements CallControlView {
    @Nullable @BindView(R.id.in_call_content_pending) View pendingView;
    @Nullable @BindView(R.id.in_call_content_file_name) TextView pendingFileName;
    @BindView(R.id.in_call_content_status) DeliverStatusView deliverStatusView;
    @BindView(R.id.in_call_content_retry) RetryView retryView;

    protected Unbinder unbinder;
    /** The share session; created when the view is created. */
    protected CallControlPresenter presenter;
    /** The local copy of the shared file, where there is one. */
    protected File file;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Set once the session has been closed, so it is closed only once. */
    private boolean closed;

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void setContentOffset(float offset);

    /** Shows the shared content once it is there; the path is the local file, if any. */
    protected abstract void showFile(String filePath);

    protected abstract CallControlPresenter createPresenter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateContentView(inflater, container, savedInstanceState);
        retryView.setListener(new ContentShareRetryListener(this));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter == null) {
            presenter = createPresenter();
            // Starts the outgoing share, or accepts the incoming one.
            presenter.release();
        }
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Leaving without the close button detaches from the session without cancelling it.
        closeSession(false);
        super.onDestroy();
    }

    private void closeSession(boolean cancel) {
        if (presenter != null && !closed) {
            closed = true;
            presenter.setActive(cancel);
        }
    }

    /** Cancels the share and has the call screen remove the overlay, so that the next share opens one. */
    @OnClick(R.id.in_call_content_close)
    void closeFragment() {
        closeSession(true);
        if (isAdded()) {
            ((CallOverlayListener) getActivity()).onOverlayClosed();
        }
    }

    void post(Runnable runnable) {
        handler.post(new ViewBoundRunnable(this, runnable));
    }

    void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(new ViewBoundRunnable(this, runnable), delayMillis);
    }

    @Override
    public void setAvatar(Drawable avatar) {
        // Only the image share shows a thumbnail; see InCallImageFragment.
    }

    @Override
    public void setDisplayName(String displayName) {
        post(new ShowPendingStatusRunnable(this, displayName));
    }

    @Override
    public void setPlaybackPosition(long current, long duration) {
        int progress = duration > 0 ? (int) (current * 100 / duration) : 0;
        post(new ShowDeliveryProgressRunnable(this, progress));
    }

    @Override
    public void showStarted() {
        post(new PendingViewRunnable(this));
    }

    @Override
    public void showEnded() {
        post(new InviteDeclinedToastRunnable(this));
    }

    @Override
    public void showError() {
        post(new ResetPendingViewRunnable(this));
    }

    @Override
    public void reset() {
        post(new ShowDeliveryStatusRunnable(this));
    }

    /**
     * Runs a view update only while the views are bound; session callbacks can arrive after the
     * overlay is gone.
     */
    static final class ViewBoundRunnable implements Runnable {
        final InCallContentShareFragment fragment;
        final Runnable update;

        ViewBoundRunnable(InCallContentShareFragment fragment, Runnable update) {
            this.fragment = fragment;
            this.update = update;
        }

        @Override
        public void run() {
            if (fragment.unbinder != null) {
                update.run();
            }
        }
    }
}
