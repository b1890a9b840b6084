package com.brasavik.rcs.core.ims.service.richcall.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sip.SipException;
import com.brasavik.rcs.core.ims.protocol.sip.SipInterface;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.richcall.ContentSharingError;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.utils.IdGenerator;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.sip.header.ContentTypeHeader;

/**
 * Outgoing image share: offers the image to send only, and sends it once the session is
 * established. A thumbnail of the image may go with the offer, in a multipart INVITE.
 */
public class OriginatingImageTransferSession extends ImageTransferSession {
	private static final String BOUNDARY = "boundary1";

	/**
	 * Largest side of the thumbnail, in pixels
	 */
	private static final int THUMBNAIL_SIZE = 160;

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param content Image to share
	 * @param contact Remote contact
	 * @param thumbnail True to send a thumbnail of the image with the offer
	 */
	public OriginatingImageTransferSession(ImsService parent, MmContent content, String contact, boolean thumbnail) {
		super(parent, content, SipUtils.formatNumberToSipUri(contact));
		createOriginatingDialogPath();
		if (thumbnail) {
			setThumbnail(createThumbnail());
		}
	}

	/**
	 * Opens the image: a content or file URI, or a file path
	 */
	private InputStream openContent() throws IOException {
		String url = getContent().getUrl();
		if (url.startsWith("content://") || url.startsWith("file://")) {
			return AndroidFactory.getApplicationContext().getContentResolver().openInputStream(Uri.parse(url));
		}
		return new FileInputStream(url);
	}

	/**
	 * A JPEG of the image reduced to THUMBNAIL_SIZE pixels at most
	 *
	 * @return Thumbnail, or null when the image can't be read
	 */
	private byte[] createThumbnail() {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream bounds = openContent();
			BitmapFactory.decodeStream(bounds, null, options);
			bounds.close();
			int sampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= THUMBNAIL_SIZE) {
				sampleSize *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			InputStream image = openContent();
			Bitmap bitmap = BitmapFactory.decodeStream(image, null, options);
			image.close();
			if (bitmap == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
			bitmap.recycle();
			return out.toByteArray();
		} catch (IOException e) {
			logger.error("Can't create the thumbnail", e);
			return null;
		}
	}

	/**
	 * The INVITE, with the SDP and the thumbnail in a multipart body when there is a thumbnail
	 */
	@Override
	public SipRequest createInvite() throws SipException {
		SipRequest invite = super.createInvite();
		byte[] thumbnail = getThumbnail();
		if (thumbnail != null) {
			String body = "--" + BOUNDARY + "\r\n"
					+ "Content-Type: application/sdp\r\n\r\n"
					+ getDialogPath().getLocalContent() + "\r\n"
					+ "--" + BOUNDARY + "\r\n"
					+ "Content-Type: image/jpeg\r\n"
					+ "Content-Transfer-Encoding: base64\r\n"
					+ "Content-Disposition: icon\r\n\r\n"
					+ Base64.encodeToString(thumbnail, Base64.NO_WRAP) + "\r\n"
					+ "--" + BOUNDARY + "--\r\n";
			try {
				ContentTypeHeader type = SipInterface.HEADER_FACTORY.createContentTypeHeader("multipart", "mixed");
				type.setParameter("boundary", BOUNDARY);
				invite.getStackMessage().setContent(body.getBytes(StandardCharsets.UTF_8), type);
			} catch (Exception e) {
				throw new SipException("Can't add the thumbnail", e);
			}
		}
		return invite;
	}

	@Override
	public void run() {
		try {
			logger.info("Initiate a new image sharing session {" + this + "} as originating");
			getDialogPath().setLocalContent(buildSdp(createMobileToMobileSetupOffer(), "sendonly"));

			logger.info("Send INVITE");
			SipRequest invite = createInvite();
			getAuthenticationAgent().setAuthorizationHeader(invite);
			getDialogPath().setInvite(invite);
			sendInvite(invite);
		} catch (Exception e) {
			logger.error("Session initiation has failed", e);
			handleError(new ContentSharingError(ContentSharingError.SESSION_INITIATION_FAILED, e.getMessage()));
		}
	}

	@Override
	public void prepareMediaSession() throws Exception {
		createMsrpSession();
	}

	/**
	 * Opens the MSRP connection and sends the image on its own thread, so the session is told
	 * started before the transfer progresses
	 */
	@Override
	public void startMediaSession() throws Exception {
		getMsrpMgr().openMsrpSession();
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream stream = openContent();
					try {
						getMsrpMgr().sendChunks(stream, IdGenerator.generateMessageID(), getContent().getEncoding(),
								getContent().getSize(), MsrpSession.TypeMsrpChunk.FileSharing);
					} finally {
						stream.close();
					}
				} catch (Exception e) {
					logger.error("Can't send the image", e);
					terminateSession(TERMINATION_BY_SYSTEM);
					handleError(new ContentSharingError(ContentSharingError.MEDIA_TRANSFER_FAILED, e.getMessage()));
				}
			}
		}.start();
	}

	/**
	 * The image has been sent: the session ends
	 */
	@Override
	public void msrpDataTransfered(String msgId) {
		logger.info("Image transferred");
		imageTransfered(getContent().getUrl());
		terminateSession(TERMINATION_BY_SYSTEM);
		closeMediaSession();
		getImsService().removeSession(this);
	}

	@Override
	public void msrpDataReceived(String msgId, byte[] data, String mimeType) {
		logger.debug("Unexpected data received on a sending session");
	}
}
