/*
 * Passes the file-upload callbacks of a Call Composer picture upload on to the upload listener
 * stored in the owning CallComposerSessionAdapter. Each forwarding handler takes the adapter's
 * lock and reads uploadListener when the event arrives. A listener set by addPicture or cleared by
 * removeUploadListener therefore applies from the next event on. Started, progress, finished and
 * failed map to onStarted, onProgress, onFinished and onError, while the HTTP pause, resume and
 * start callbacks do nothing.
 */
package com.meldalio.rcslib.core.api.enrichedcall;

import com.brasavik.rcs.core.ims.service.ec.CallDataFileUploadListener;
import timber.log.Timber;

/**
 * Upload listener adapter responsible for
 * wrapper upload listener.
 *
 */
final class UploadListenerAdapter implements CallDataFileUploadListener
{
	/**
	 * Call session aware of upload.
	 */
	final CallComposerSessionAdapter adapter;

	/**
	 * @param callComposerSessionAdapter Call session aware of upload.
	 */
	UploadListenerAdapter(CallComposerSessionAdapter callComposerSessionAdapter)
	{
		super();

		// The adapter is kept rather than a listener, so every event reads the listener that is
		// current at that moment.
		this.adapter = callComposerSessionAdapter;
	}

	/** {@inheritDoc} */
	@Override
	public final void uploadStarted()
	{
		// This is the same lock used by addPicture and removeUploadListener, so the listener
		// cannot change while a callback runs.
		synchronized (this.adapter.lock)
		{
			Timber.d("File upload started!");

			if (this.adapter.uploadListener != null)
				this.adapter.uploadListener.onStarted();
			else
				Timber.d("Not possible notify any upload file listener.");
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void onUploadFailed()
	{
		synchronized (this.adapter.lock)
		{
			Timber.d("File upload failed!");

			// A failure maps to onError, the callback that addPicture also uses for its own early
			// failures.
			if (this.adapter.uploadListener != null)
				this.adapter.uploadListener.onError();
			else
				Timber.d("Not possible notify any upload file listener.");
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void onUploadFinished(String fileUrl,
			String thumbnailUrl)
	{
		synchronized (this.adapter.lock)
		{
			Timber.d("File upload finished!");

			if (this.adapter.uploadListener != null)
				this.adapter.uploadListener.onFinished(
						fileUrl, thumbnailUrl);
			else
				Timber.d("Not possible notify any upload file listener.");
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void httpTransferPaused() {}

	/** {@inheritDoc} */
	@Override
	public final void httpTransferResumed() {}

	/** {@inheritDoc} */
	@Override
	public final void httpTransferStarted() {}

	/** {@inheritDoc} */
	@Override
	public final void httpTransferProgress(long currentValue,
			long maxValue)
	{
		synchronized (this.adapter.lock)
		{
			// The values go through unchanged. For example, 512 of 2048 becomes onProgress(512,
			// 2048), with no percentage worked out.
			Timber.d("File upload in progress: " + currentValue + " : " + maxValue);

			// Update information
			if (this.adapter.uploadListener != null)
				this.adapter.uploadListener.onProgress(
						currentValue, maxValue);
			else
				Timber.d("Not possible notify any upload file listener.");
		}
	}
}
