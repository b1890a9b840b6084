package com.meldalio.rcslib.core.api.enrichedcall;

import android.content.Intent;
import android.location.Location;

import com.brasavik.rcs.core.content.ContentManager;
import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.core.ims.service.ec.CallDataFileUploadListener;
import com.brasavik.rcs.core.ims.service.ec.callcomposer.CallComposerSession;
import com.brasavik.rcs.core.ims.service.ec.callcomposer.CallComposerSessionListener;
import com.brasavik.rcs.core.ims.service.ec.callcomposer.IOriginatorCallComposerSession;
import com.brasavik.rcs.core.ims.service.ec.callcomposer.PreCraneCallComposerSession;
import com.brasavik.rcs.core.ims.service.extension.ExtensionServiceSessionError;
import com.brasavik.rcs.core.ims.service.extension.ExtensionServiceSessionListener;
import com.brasavik.rcs.platform.file.FileFactory;
import com.brasavik.rcs.provider.eab.ContactsManager;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.MimeManager;
import com.brasavik.rcs.utils.StringUtils;
import com.meldalio.rcslib.core.api.ApiException;
import com.meldalio.rcslib.core.api.ec.call.CallListener;
import com.meldalio.rcslib.core.api.ec.call.CallSession;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import timber.log.Timber;

/**
 * Call Composer orientated session adapter.
 *
 */
final class CallComposerSessionAdapter implements CallComposerSessionListener, ExtensionServiceSessionListener, CallSession
{
	/**
	 * IMS Session.
	 */
	ImsServiceSession session;

	/**
	 * Guarded by lock. It is set in setListener and cleared in removeListener.
	 */
	private CallListener listener;

	/* package */ CallSessionListener uploadListener;

	/**
	 * Syncronization lock.
	 */
	final Object lock = new Object();

	/**
	 * Upload listener.
	 */
	private CallDataFileUploadListener fileUploadListener =
			new UploadListenerAdapter(this);

	/**
	 * Creates a new adapter.
	 *
	 * @param session Call Composer orientated session.
	 */
	public CallComposerSessionAdapter(CallComposerSession session)
	{
		super();

		this.session = session;
	}

	/**
	 * Creates a new adapter.
	 *
	 * @param session Call Composer orientated session.
	 */
	public CallComposerSessionAdapter(PreCraneCallComposerSession session)
	{
		super();

		this.session = session;
	}

	/** {@inheritDoc} */
	@Override
	public final void updateLocation(Location location)
			throws ApiException
	{
		try
		{
			// Only sessions with direction 0 that implement IOriginatorCallComposerSession accept
			// changes. Any exception, including one from setLocation, becomes an ApiException
			// carrying only its message.
			if (this.session.getSessionDirection() != 0)
				throw new Exception("Unable to send location. Operation not supported through this session!");

			if (!(this.session instanceof IOriginatorCallComposerSession))
				throw new Exception("Unable to send location. Operation not supported through this session!");

			((IOriginatorCallComposerSession) this.session).setLocation(location);
		}
		catch (Exception e)
		{
			throw new ApiException(e.getMessage());
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void setListener(CallListener callListener)
	{
		Timber.d("Add an event listener");
		synchronized (this.lock)
		{
			// The listener is stored before the adapter registers with the session. Since every
			// handler takes the same lock, an event raised during registration waits and then
			// finds the new listener.
			this.listener = callListener;
			this.session.addListener(this);
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void setSubject(String text) throws ApiException
	{
		try
		{
			// Same direction and originator checks as updateLocation.
			if (this.session.getSessionDirection() != 0)
				throw new Exception("Unable to send subject. Operation not supported through this session!");

			if (!(this.session instanceof IOriginatorCallComposerSession))
				throw new Exception("Unable to send subject. Operation not supported through this session!");

			((IOriginatorCallComposerSession) this.session).setSubject(text);
		}
		catch (Exception e)
		{
			throw new ApiException(e.getMessage());
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void addPicture(String url,
			CallSessionListener listener) throws ApiException
	{
		try
		{
			if (this.session.getSessionDirection() != 0)
				throw new Exception("Unable to add new call composer picture. Operation not supported through this session!");

			if (!(this.session instanceof IOriginatorCallComposerSession))
				throw new Exception("Unable to add new call composer picture. Operation not supported through this session!");

			// HTTP file transfer must be both advertised in the remote contact's capabilities and
			// enabled in settings. Missing capabilities count as unsupported. They are kept by
			// number, so the number is taken out of the remote contact's URI first.
			ContactsManager cm = ContactsManager.getInstance();
			Capabilities capabilities = cm.getContactCapabilities(
					SipUtils.extractNumberFromUri(this.session.getRemoteContact()));
			boolean fileTransferHttpSupported = capabilities != null &&
					capabilities.isFileTransferHttpSupported() &&
					RcsSettings.getInstance().isFileTransferHttpEnabled();

			if (!fileTransferHttpSupported)
				throw new Exception("Unable to send file info. Operation not supported through this session!");

			// The content size is taken from the file description of the given URL.
			MmContent mmContent = ContentManager.createMmContentFromUrl(
					url, FileFactory.getFactory().getFileDescription(url).getSize());

			// Only image MIME types are accepted.
			if (!MimeManager.isImageType(mmContent.getEncoding()))
				throw new Exception("Unable to send file info. File mime-type not supported!");

			Timber.d("Add an event listener");

			// The new listener is stored before the upload begins, so every event of this upload
			// reaches it.
			synchronized (this.lock)
			{
				this.uploadListener = listener;
			}

			((IOriginatorCallComposerSession) this.session).addPicture(
					mmContent, this.fileUploadListener);
		}
		catch (Exception e)
		{
			// Any failure, including an unsupported file, first notifies the listener passed in
			// through onError. A listener stored for an earlier upload hears only that upload.
			if (listener != null)
				listener.onError();
			throw new ApiException(e.getMessage());
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void setImportant(boolean important) throws ApiException
	{
		try
		{
			// Same direction and originator checks as updateLocation.
			if (this.session.getSessionDirection() != 0)
				throw new Exception("Unable to send importance. Operation not supported through this session!");

			if (!(this.session instanceof IOriginatorCallComposerSession))
				throw new Exception("Unable to send importance. Operation not supported through this session!");

			((IOriginatorCallComposerSession) this.session).setImportance(important);
		}
		catch (Exception e)
		{
			throw new ApiException(e.getMessage());
		}
	}

	/** {@inheritDoc} */
	@Override
	public final PhoneNumber getPhoneNumber()
	{
		// The number is parsed out of the remote contact's SIP URI.
		return PhoneNumber.parse(SipUtils.extractNumberFromUri(
				this.session.getRemoteContact()));
	}

	/** {@inheritDoc} */
	@Override
	public final int getDirection()
	{
		return this.session.getSessionDirection();
	}

	/** {@inheritDoc} */
	@Override
	public final int getState()
	{
		return this.session.getSessionState();
	}

	/** {@inheritDoc} */
	@Override
	public final void cancel()
	{
		Timber.d("Cancel session");
		// Aborting runs on its own thread, so this call returns without waiting for the session.
		new AbortSessionThread(this).start();
	}

	/** {@inheritDoc} */
	@Override
	public final void removePicture() throws ApiException
	{
		try
		{
			// Same direction and originator checks as updateLocation; this removes the picture
			// from the session.
			if (this.session.getSessionDirection() != 0)
				throw new Exception("Unable to remove picture from session. Operation not supported through this session!");

			if (!(this.session instanceof IOriginatorCallComposerSession))
				throw new Exception("Unable to remove picture from session. Operation not supported through this session!");

			((IOriginatorCallComposerSession) this.session).removePicture();
		}
		catch (Exception e)
		{
			throw new ApiException(e.getMessage());
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void setCallStarted() throws ApiException
	{
		try
		{
			// Same direction and originator checks as updateLocation; this sets the call-started
			// flag.
			if (this.session.getSessionDirection() != 0)
				throw new Exception("Unable to set call composer 'Call Started' flag. Operation not supported through this session!");

			if (!(this.session instanceof IOriginatorCallComposerSession))
				throw new Exception("Unable to set call composer 'Call Started' flag. Operation not supported through this session!");

			((IOriginatorCallComposerSession) this.session).setCallStarted();
		}
		catch (Exception e)
		{
			throw new ApiException(e.getMessage());
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void removeListener()
	{
		Timber.d("Remove an event listener");
		synchronized (this.lock)
		{
			// The adapter unregisters from the session and clears the listener under the lock, so
			// a handler runs entirely before or after this. The upload listener is left in place
			// until removeUploadListener.
			this.session.removeListener(this);
			this.listener = null;
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void handleSessionStarted()
	{
		synchronized (this.lock)
		{
			// An interrupted session does not report a start event
			if (this.session.isSessionInterrupted())
				return;

			Timber.d("Session started");

			if (this.listener != null)
				this.listener.onCallStart();
			else
				Timber.d("Not possible notify any listener.");
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void handleSessionError(ImsServiceError error)
	{
		notifyError(error);
	}

	/** {@inheritDoc} */
	@Override
	public final void handleSessionError(ExtensionServiceSessionError error)
	{
		// Both error kinds go through the same notifyError path.
		notifyError(error);
	}

	/** {@inheritDoc} */
	@Override
	public final void handleSessionInvited(String contact,
			Intent intent) {}

	/** {@inheritDoc} */
	@Override
	public final void handleSessionTerminatedByRemote()
	{
		synchronized (this.lock)
		{
			Timber.d("Session terminated by remote");

			if (this.listener != null)
				this.listener.onCallEnd();
			else
				Timber.d("Not possible notify any listener.");
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void handleSessionReceiveData(byte[] data, String mime)
	{
		synchronized (this.lock)
		{
			Timber.d("New data received: %s", mime);

			// Only the MIME type is logged; the bytes are not forwarded.
			if (this.listener != null)
				this.listener.onCallDataReceived();
			else
				Timber.d("Not possible notify any listener.");
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void handle180Ringing() {}

	/** {@inheritDoc} */
	@Override
	public final void handleDeliveryStatus(String contact, String status)
	{
		synchronized (this.lock)
		{
			Timber.d("New delivery status received: %s", status);

			// The contact is not forwarded.
			if (this.listener != null)
				this.listener.onCallDeliveryStatus(status);
			else
				Timber.d("Not possible notify any listener.");
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void handleDataTransferred()
	{
		synchronized (this.lock)
		{
			Timber.d("New data transferred!");

			if (this.listener != null)
				this.listener.onCallDataTransferred();
			else
				Timber.d("Not possible notify any listener.");
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void handleSessionAborted(int terminationReason)
	{
		synchronized (this.lock)
		{
			Timber.d("Session aborted (reason " + terminationReason + ")");

			// The termination reason is passed unchanged.
			if (this.listener != null)
				this.listener.onCallAborted(terminationReason);
			else
				Timber.d("Not possible notify any listener.");
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void removeUploadListener() {
		Timber.d("Remove an event listener");

		synchronized (this.lock) {
			// Only the upload listener is cleared; the call listener stays registered until
			// removeListener.
			this.uploadListener = null;
		}
	}

	/** {@inheritDoc} */
	@Override
	public final String getSessionId() {
		return this.session.getSessionID();
	}

	/**
	 * Notifies the listener that an error has occurred.
	 *
	 * @param error Call Composer error.
	 */
	private void notifyError(ImsServiceError error)
	{
		synchronized (this.lock)
		{
			Timber.d("Session error %s",
					error.getErrorCode());

			if (this.listener != null)
				this.listener.onCallError(error.getErrorCode());
			else
				Timber.d("Not possible notify any listener.");
		}
	}

	@Override
	public final String toString()
	{
		return StringUtils.generateSessionDebugString(this, this.session.getSessionID());
	}
}
