/*
 * Receives an image offered in an incoming INVITE. The constructor derives the target file from
 * the SDP file-selector and pulls an optional thumbnail out of a multipart body. run rings, waits
 * for the user's answer, then builds a receive-only SDP answer whose setup role follows the offer,
 * sends 200 OK and waits for the ACK. The MSRP session is opened on a separate thread before the
 * 200 OK when the local role is passive, or after the ACK when it is active. msrpDataReceived
 * writes the received bytes to the content's URL and reports the transfer.
 */
package com.brasavik.rcs.core.ims.service.richcall.image;

import android.util.Base64;

import com.brasavik.rcs.core.content.ContentManager;
import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpConstants;
import com.brasavik.rcs.core.ims.protocol.sdp.SdpUtils;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.MediaAttribute;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.MediaDescription;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated.SdpParser;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.richcall.ContentSharingError;
import com.brasavik.rcs.platform.file.FileFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Incoming image share: rings until the user accepts, answers to receive only, and saves the
 * image received over MSRP.
 */
public class TerminatingImageTransferSession extends ImageTransferSession {
	/**
	 * Captures the quoted name of the file-selector, e.g. name:"pics/cat.jpg" gives pics/cat.jpg.
	 */
	private static final Pattern NAME = Pattern.compile("name:\"([^\"]*)\"");
	/**
	 * Takes the boundary parameter, quoted or not, up to a quote or a semicolon: boundary="b1";x=y
	 * gives b1.
	 */
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param invite INVITE request
	 */
	public TerminatingImageTransferSession(ImsService parent, SipRequest invite) {
		super(parent, offeredImage(invite.getSdpContent()), SipUtils.getAssertedIdentity(invite));
		createTerminatingDialogPath(invite);
		// Runs after the dialog path is created; the thumbnail is null when the INVITE is not
		// multipart or has no image part.
		setThumbnail(extractThumbnail(invite));
	}

	/**
	 * The image the file-selector of the offer describes, to be saved in the photo directory
	 *
	 * @throws IllegalArgumentException when the offer has no file-selector
	 */
	private static MmContent offeredImage(String sdp) {
		// Only the first media description of the offer is read.
		MediaDescription media = new SdpParser(sdp.getBytes(StandardCharsets.UTF_8)).getMediaDescriptions().elementAt(0);
		MediaAttribute selector = media.getMediaAttribute("file-selector");
		if (selector == null) {
			throw new IllegalArgumentException("No file-selector in the offer");
		}
		Matcher name = NAME.matcher(selector.getValue());
		// File.getName keeps only the last path element, so pics/cat.jpg becomes cat.jpg; without
		// a name the file becomes image_ followed by the current time in milliseconds.
		String filename = name.find() ? new File(name.group(1)).getName() : "image_" + System.currentTimeMillis();
		String type = media.getMediaAttribute("file-selector:type").getValue();
		// A size that is not a number throws NumberFormatException out of the constructor.
		long size = Long.parseLong(media.getMediaAttribute("file-selector:size").getValue());
		// The directory path and the filename are joined with no separator added.
		String url = ContentManager.getPathFromMime(type) + filename;
		return ContentManager.createMmContentFromMime(filename, url, type, size);
	}

	/**
	 * The thumbnail of a multipart offer: its image part, base64 encoded or not
	 *
	 * @return Thumbnail or null
	 */
	private static byte[] extractThumbnail(SipRequest invite) {
		String type = invite.getContentType();
		String content = invite.getContent();
		// The multipart check ignores case; any other body carries no thumbnail.
		if (type == null || content == null || !type.toLowerCase().startsWith("multipart/")) {
			return null;
		}
		Matcher boundary = BOUNDARY.matcher(type);
		if (!boundary.find()) {
			return null;
		}
		// Pattern.quote makes regex characters in the boundary literal; the parts before the first
		// delimiter and after the closing one hold no blank line and are skipped below.
		for (String part : content.split("--" + Pattern.quote(boundary.group(1)))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			// Headers are lowercased so the checks ignore case, with or without a space after the
			// colon.
			String headers = part.substring(0, split).toLowerCase();
			if (headers.contains("content-type: image/") || headers.contains("content-type:image/")) {
				// trim drops the CRLF left before the next delimiter.
				String body = part.substring(split + 4).trim();
				// The first image part wins; unencoded bytes go through ISO-8859-1, which maps
				// each character back to one byte.
				return headers.contains("base64") ? Base64.decode(body, Base64.DEFAULT) : body.getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	@Override
	public void run() {
		try {
			logger.info("Initiate a new image sharing session {" + this + "} as terminating");
			send180Ringing(getDialogPath().getInvite(), getDialogPath().getLocalTag());

			int answer = waitInvitationAnswer();
			if (answer == INVITATION_REJECTED) {
				logger.debug("Session has been rejected by user");
				getImsService().removeSession(this);
				handleSessionAborted(TERMINATION_BY_USER);
				return;
			} else if (answer == INVITATION_NOT_ANSWERED) {
				logger.debug("Session has been rejected on timeout");
				// Only the timeout sends 486 here; a cancelled session returns without removing
				// itself.
				send486Busy(getDialogPath().getInvite(), getDialogPath().getLocalTag());
				getImsService().removeSession(this);
				handleSessionAborted(TERMINATION_BY_TIMEOUT);
				return;
			} else if (answer == INVITATION_CANCELED) {
				logger.debug("Session has been canceled");
				return;
			}

			MediaDescription media = new SdpParser(getDialogPath().getRemoteContent().getBytes(StandardCharsets.UTF_8))
					.getMediaDescriptions().elementAt(0);
			getMsrpMgr().setSecured(media.protocol);
			// The answer's setup role is derived from the offer's setup attribute, with a default
			// when the offer has none.
			final MsrpConstants.Setup localSetup = createSetupAnswer(SdpUtils.extractSetupWithDefault(media));
			String sdp = buildSdp(localSetup, "recvonly");
			getDialogPath().setLocalContent(sdp);
			prepareMediaSession();

			// Checked after the MSRP session is created, so a session ended in the meantime sends
			// no 200 OK.
			if (isSessionInterrupted()) {
				logger.debug("Session has been interrupted: end of processing");
				return;
			}
			// A passive side must be listening before the remote connects, so it waits on its own
			// thread instead of blocking the 200 OK.
			if (localSetup.isPassive()) {
				// The remote connects: wait for it while the answer goes out
				new Thread() {
					@Override
					public void run() {
						try {
							startMediaSession();
						} catch (Exception e) {
							logger.error("Can't open the MSRP session", e);
							handleError(new ContentSharingError(ContentSharingError.SESSION_INITIATION_FAILED, e.getMessage()));
						}
					}
				}.start();
			}

			logger.info("Send 200 OK");
			SipResponse resp = SipMessageFactory.create200OkInviteResponse(getDialogPath(), FEATURE_TAGS, sdp);
			getDialogPath().sigEstablished();
			// Blocks until the ACK arrives or the wait ends without one.
			if (getImsService().getImsModule().getSipManager().sendSipMessageAndWait(resp).isSipAck()) {
				logger.info("ACK request received");
				getDialogPath().sessionEstablished();
				// An active side connects only once the ACK confirms the session.
				if (!localSetup.isPassive()) {
					startMediaSession();
				}
				handleSessionStarted();
			} else {
				logger.debug("No ACK received for INVITE");
				handleError(new ContentSharingError(ContentSharingError.SESSION_INITIATION_FAILED, "no ACK"));
			}
		} catch (Exception e) {
			logger.error("Session initiation has failed", e);
			handleError(new ContentSharingError(ContentSharingError.SESSION_INITIATION_FAILED, e.getMessage()));
		}
	}

	@Override
	public void prepareMediaSession() throws Exception {
		createMsrpSession();
	}

	@Override
	public void startMediaSession() throws Exception {
		getMsrpMgr().openMsrpSession();
	}

	/**
	 * The whole image has been received: it is saved
	 */
	@Override
	public synchronized void msrpDataReceived(String msgId, byte[] data, String mimeType) {
		String url = getContent().getUrl();
		try {
			File file = new File(url);
			FileFactory.createDirectory(file.getParent());
			// An existing file at the URL is overwritten.
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			logger.error("Can't save the image", e);
			// The session is terminated before the error is reported.
			terminateSession(TERMINATION_BY_SYSTEM);
			handleError(new ContentSharingError(ContentSharingError.MEDIA_SAVING_FAILED, e.getMessage()));
			return;
		}
		// Media storage is updated only after the write succeeded.
		FileFactory.getFactory().updateMediaStorage(url);
		logger.info("Image received: " + url);
		imageTransfered(url);
	}

	@Override
	public void msrpDataTransfered(String msgId) {
		logger.debug("Unexpected data transferred on a receiving session");
	}
}
