package com.brasavik.rcs.core.ims.service.richcall;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.ImsSessionListener;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.sharing.RichCall;
import com.brasavik.rcs.utils.IdGenerator;

/**
 * Abstract content sharing session
 *
 * @param <T> the type of the listener of this session.
 */
public abstract class ContentSharingSession<T extends ImsSessionListener> extends ImsServiceSession<T> {

	/**
	 * Content
	 */
	private MmContent content;

	/**
	 * Call log entry
	 */
	private EnrichedCallLog.LogEntry callLogEntry;

	/**
	 * Constructor.
	 *
	 * @param parent the parent service of this session.
	 * @param content The MM content associated with the session or null in case of CS call
	 * @param contact Remote contact
	 */
	public ContentSharingSession(ImsService parent, @Nullable MmContent content, String contact) {
		super(parent, contact);
		this.content = content;
	}

	/**
	 * Get MM content associated to the session
	 *
	 * @return content or null when it is a CS call enrichment
	 */
	@Nullable
	public MmContent getContent() {
		return content;
	}

	/**
	 * Returns the location URL for user confirmation
	 *
	 * @return URL or null if the response should not contain a file location attribute
	 */
	public String getFileLocationAttribute() {
		// The prefix test also accepts "https"; any other URL returns null so the attribute is
		// left out.
		if (content.getUrl() != null && content.getUrl().startsWith("http")) {
			return content.getUrl();
		} else {
			return null;
		}
	}

	/**
	 * Returns the file selector for user confirmation
	 *
	 * @return File selector
	 */
	public String getFileSelectorAttribute() {
		// Only the name is quoted. For example, "a.jpg" with encoding image/jpeg and size 1024
		// gives name:"a.jpg" type:image/jpeg size:1024.
		return "name:\"" + content.getName() + "\"" +
				" type:" + content.getEncoding() +
				" size:" + content.getSize();
	}

	/**
	 * Returns the file-transfer-id for user confirmation
	 *
	 * @return File transfer ID
	 */
	public String getFileTransferId() {
		// Each call builds a new identifier, so callers needing a stable ID must keep the first
		// result.
		return "CSh" + IdGenerator.getIdentifier();
	}

	/**
	 * Must be called on share content complete transfer
	 */
	protected final void onShareContentTransfered() {
		// Without a call entry from setCall there is nothing to attach the share to, so it is only
		// logged.
		if (this.callLogEntry == null) {
			if (logger.isActivated()) {
				logger.debug("On share content transferred: No call log found.");
			}
			return;
		}
		// The share is stored under this session's rich call data ID and tagged with the content
		// encoding.
		long dataId = RichCall.getInstance().getDataId(getSessionID());
		Uri uri = EnrichedCallLog.CallSharedContents.addNewShare(AndroidFactory.getApplicationContext(), callLogEntry, dataId, content.getEncoding());
		if (logger.isActivated()) {
			logger.debug("On share content transferred: " + uri);
		}
	}

	/**
	 * Sets associated call
	 *
	 * @param callLogEntry Call log entry
	 */
	public void setCall(EnrichedCallLog.LogEntry callLogEntry) {
		this.callLogEntry = callLogEntry;
	}

	/**
	 * Sets the content
	 *
	 * @param content the content (not sharable for CS call enrichment)
	 */
	public void setContent(@Nullable MmContent content) {
		this.content = content;
	}
}
