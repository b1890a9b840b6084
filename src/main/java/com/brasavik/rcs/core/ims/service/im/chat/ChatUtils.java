package com.brasavik.rcs.core.ims.service.im.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.cpim.CpimMessage;
import com.brasavik.rcs.core.ims.protocol.cpim.CpimParser;
import com.brasavik.rcs.core.ims.protocol.imdn.ImdnDocument;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.im.FileTransferMessage;
import com.brasavik.rcs.core.ims.service.im.GeolocMessage;
import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.core.ims.service.im.InstantMessage;
import com.brasavik.rcs.core.ims.service.im.chat.resourcelist.ResourceListDocument;
import com.brasavik.rcs.core.ims.service.im.chat.revoke.MessageRevokeInfo;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.FileTransferHttpInfoDocument;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.FileTransferHttpInfoParser;
import com.brasavik.rcs.provider.eab.ContactsManager;
import com.brasavik.rcs.utils.DateUtils;
import com.brasavik.rcs.utils.IdGenerator;
import com.brasavik.rcs.utils.StringUtils;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * Chat helpers: message kinds, feature tags, geolocation documents and thumbnails.
 */
public class ChatUtils {

	/**
	 * MIME type of pushed locations
	 */
	public static final String GEOLOC_MIME_TYPE = "application/vnd.gsma.rcspushlocation+xml";

	/**
	 * MIME type of is-composing documents
	 */
	public static final String ISCOMPOSING_MIME_TYPE = "application/im-iscomposing+xml";

	/**
	 * ICSI of CPM chat sessions and of CPM standalone messages
	 */
	public static final String CPM_SESSION_SERVICE = "urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.session";
	public static final String CPM_MSG_SERVICE = "urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.msg";

	/**
	 * Feature tags of OMA SIMPLE IM chats, of CPM chats and of message revocation
	 */
	public static final String FEATURE_TAG_IM = "+g.oma.sip-im";
	public static final String FEATURE_TAG_CPM_SESSION = "+g.3gpp.icsi-ref=\"" + CPM_SESSION_SERVICE + "\"";
	public static final String FEATURE_TAG_CPM_MSG = "+g.3gpp.icsi-ref=\"" + CPM_MSG_SERVICE + "\"";
	public static final String FEATURE_TAG_MSG_REVOKE = "+g.gsma.rcs.msgrevoke";

	/**
	 * Seconds after which an active is-composing state lapses
	 */
	public static final int IS_COMPOSING_REFRESH = 60;

	/**
	 * Largest side of a thumbnail, in pixels
	 */
	private static final int THUMBNAIL_MAX_SIDE = 320;

	/**
	 * IMDN record routes of received messages, by message ID, so reports go back the same way
	 */
	private static final Map<String, String> IMDN_RECORD_ROUTES = Collections.synchronizedMap(
			new LinkedHashMap<String, String>(16, 0.75f, true) {
				private static final long serialVersionUID = 1L;

				@Override
				protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
					return size() > 500;
				}
			});

	/**
	 * Is a text message type
	 */
	public static boolean isChatMessage(String mimeType) {
		return mimeType != null && mimeType.toLowerCase(Locale.US).startsWith(InstantMessage.MIME_TYPE);
	}

	public static boolean isChatMessage(InstantMessage msg) {
		return isChatMessage(msg.getMimeType());
	}

	/**
	 * Is a pushed location type
	 */
	public static boolean isGeolocMessage(String mimeType) {
		return mimeType != null && (mimeType.toLowerCase(Locale.US).startsWith(GeolocMessage.MIME_TYPE)
				|| mimeType.toLowerCase(Locale.US).startsWith(GEOLOC_MIME_TYPE));
	}

	public static boolean isGeolocMessage(InstantMessage msg) {
		return msg instanceof GeolocMessage || isGeolocMessage(msg.getMimeType());
	}

	/**
	 * Is a file transfer info type
	 */
	public static boolean isFileTransferMessage(String mimeType) {
		return mimeType != null && (mimeType.toLowerCase(Locale.US).startsWith(FileTransferMessage.MIME_TYPE)
				|| mimeType.toLowerCase(Locale.US).startsWith(FileTransferHttpInfoDocument.MIME_TYPE));
	}

	public static boolean isMessageCpimType(String mimeType) {
		return mimeType != null && mimeType.toLowerCase(Locale.US).contains(CpimMessage.MIME_TYPE);
	}

	public static boolean isMessageImdnType(String mimeType) {
		return mimeType != null && mimeType.toLowerCase(Locale.US).contains(ImdnDocument.MIME_TYPE);
	}

	public static boolean isMessageRevokeType(String mimeType) {
		return mimeType != null && mimeType.toLowerCase(Locale.US).contains(MessageRevokeInfo.MIME_TYPE);
	}

	public static boolean isIsComposingType(String mimeType) {
		return mimeType != null && mimeType.toLowerCase(Locale.US).contains(ISCOMPOSING_MIME_TYPE);
	}

	/**
	 * Feature tags of revoke requests and responses
	 */
	public static List<String> getSupportedFeatureTagsForChatRevoke() {
		return Arrays.asList(FEATURE_TAG_CPM_MSG, FEATURE_TAG_MSG_REVOKE);
	}

	/**
	 * A revoke request must reach a device of the recipient that can revoke
	 */
	public static List<String> getAcceptContactTagsForChatRevokeRequest() {
		return Arrays.asList(FEATURE_TAG_CPM_MSG, FEATURE_TAG_MSG_REVOKE);
	}

	/**
	 * A revoke response goes back to the device that asked
	 */
	public static List<String> getAcceptContactTagsForChatRevokeResponse() {
		return Collections.singletonList(FEATURE_TAG_MSG_REVOKE);
	}

	/**
	 * The identity that referred the request to us (Referred-By), else the asserted identity
	 */
	public static String getReferredIdentity(SipRequest request) {
		String referredBy = request.getHeader("Referred-By");
		if (referredBy != null && referredBy.length() > 0) {
			int start = referredBy.indexOf('<');
			int end = referredBy.indexOf('>', start + 1);
			if (start >= 0 && end > start) {
				return referredBy.substring(start + 1, end);
			}
			int semicolon = referredBy.indexOf(';');
			return (semicolon > 0 ? referredBy.substring(0, semicolon) : referredBy).trim();
		}
		return SipUtils.getAssertedIdentity(request);
	}

	/**
	 * Does the request belong to the CPM services rather than to OMA SIMPLE IM
	 */
	public static boolean isCPMSession(SipRequest request) {
		return SipUtils.isFeatureTagPresent(request, CPM_SESSION_SERVICE)
				|| SipUtils.isFeatureTagPresent(request, CPM_MSG_SERVICE);
	}

	/**
	 * P-Preferred-Service of chat requests
	 */
	public static String getPreferredServiceForChat(boolean isGroup) {
		return isGroup ? CPM_SESSION_SERVICE + ".group" : CPM_SESSION_SERVICE;
	}

	/**
	 * Is the invitation sent by a conference focus, that is a group chat
	 */
	public static boolean isGroupChatInvitation(SipRequest request) {
		String contact = request.getHeader("Contact");
		return contact != null && contact.toLowerCase(Locale.US).contains("isfocus");
	}

	/**
	 * Remembers the IMDN record route of a received message
	 */
	public static void setIMDNRecordRoute(String msgId, String route) {
		if (msgId != null && route != null && route.length() > 0) {
			IMDN_RECORD_ROUTES.put(msgId, route);
		}
	}

	/**
	 * IMDN record route of a received message, or null when it had none
	 */
	public static String getIMDNRecordRoute(String msgId) {
		return msgId != null ? IMDN_RECORD_ROUTES.get(msgId) : null;
	}

	/**
	 * Reads a file transfer info document
	 */
	public static FileTransferHttpInfoDocument parseFileTransferHttpDocument(byte[] xml) {
		return FileTransferHttpInfoParser.parse(xml);
	}

	/**
	 * Builds a geolocation push document
	 *
	 * @param geoloc Location
	 * @param contact Entity that pushes it
	 * @param msgId Message ID
	 * @return XML document
	 */
	public static String buildGeolocDocument(GeolocPush geoloc, String contact, String msgId) {
		long now = System.currentTimeMillis();
		StringBuilder document = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		document.append("<rcsenvelope xmlns=\"urn:gsma:params:xml:ns:rcs:rcs:geolocation\"")
				.append(" xmlns:rpid=\"urn:ietf:params:xml:ns:pidf:rpid\"")
				.append(" xmlns:gp=\"urn:ietf:params:xml:ns:pidf:geopriv10\"")
				.append(" xmlns:gml=\"http://www.opengis.net/gml\"")
				.append(" xmlns:gs=\"http://www.opengis.net/pidflo/1.0\"")
				.append(" entity=\"").append(StringUtils.encodeXML(contact)).append("\">");
		document.append("<rcspushlocation id=\"").append(StringUtils.encodeXML(msgId)).append("\"");
		if (geoloc.getLabel() != null) {
			document.append(" label=\"").append(StringUtils.encodeXML(geoloc.getLabel())).append("\"");
		}
		document.append(">");
		if (geoloc.getExpiration() > 0) {
			document.append("<rpid:place-type rpid:until=\"").append(DateUtils.encodeDate(geoloc.getExpiration()))
					.append("\"/>");
		}
		document.append("<gp:geopriv><gp:location-info><gs:Circle srsName=\"urn:ogc:def:crs:EPSG::4326\">")
				.append("<gml:pos>").append(geoloc.getLatitude()).append(' ').append(geoloc.getLongitude())
				.append("</gml:pos>")
				.append("<gs:radius uom=\"urn:ogc:def:uom:EPSG::9001\">").append(geoloc.getAccuracy())
				.append("</gs:radius>")
				.append("</gs:Circle></gp:location-info></gp:geopriv>");
		document.append("<timestamp>").append(DateUtils.encodeDate(now)).append("</timestamp>");
		document.append("</rcspushlocation></rcsenvelope>");
		return document.toString();
	}

	/**
	 * Reads a geolocation push document
	 *
	 * @return Location, or null when the document holds no position
	 */
	public static GeolocPush parseGeolocDocument(String xml) {
		try {
			GeolocHandler handler = new GeolocHandler();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new InputSource(new StringReader(xml.trim())), handler);
			if (handler.position == null) {
				return null;
			}
			String[] coordinates = handler.position.trim().split("\\s+");
			return new GeolocPush(handler.label, Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1]), 0d,
					handler.expiration, handler.radius);
		} catch (Exception e) {
			return null;
		}
	}

	private static final class GeolocHandler extends DefaultHandler {
		private final StringBuilder text = new StringBuilder();
		String label;
		String position;
		float radius;
		long expiration;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			text.setLength(0);
			if ("rcspushlocation".equals(localName)) {
				label = attributes.getValue("label");
			} else if ("place-type".equals(localName)) {
				String until = attributes.getValue("urn:ietf:params:xml:ns:pidf:rpid", "until");
				if (until != null) {
					expiration = DateUtils.decodeDate(until);
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			if ("pos".equals(localName)) {
				position = text.toString();
			} else if ("radius".equals(localName)) {
				try {
					radius = Float.parseFloat(text.toString().trim());
				} catch (NumberFormatException e) {
					radius = 0f;
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}
	}

	/**
	 * Builds an is-composing document (RFC 3994)
	 *
	 * @param active true while composing
	 * @return XML document
	 */
	public static String buildIsComposing(boolean active) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
				+ "<isComposing xmlns=\"urn:ietf:params:xml:ns:im-iscomposing\">"
				+ "<state>" + (active ? "active" : "idle") + "</state>"
				+ "<contenttype>" + InstantMessage.MIME_TYPE + "</contenttype>"
				+ (active ? "<refresh>" + IS_COMPOSING_REFRESH + "</refresh>" : "")
				+ "</isComposing>";
	}

	/**
	 * Reads the state of an is-composing document
	 *
	 * @return true for "active", false for "idle", null when there is no state
	 */
	public static Boolean parseIsComposing(String xml) {
		int start = xml.indexOf("<state>");
		int end = xml.indexOf("</state>", start + 1);
		if (start < 0 || end < 0) {
			return null;
		}
		return "active".equalsIgnoreCase(xml.substring(start + 7, end).trim());
	}

	/**
	 * Makes the message a CPIM message carries: text, location or file transfer info
	 *
	 * @param cpim CPIM message
	 * @param msgId Message ID used when the CPIM message has none
	 * @param remote Sender used when the CPIM From is anonymous or missing
	 * @param displayName Display name of the sender
	 * @return Message, or null for other contents
	 */
	public static InstantMessage createMessageFromCpim(CpimMessage cpim, String msgId, String remote, String displayName) {
		String id = cpim.getHeader(CpimMessage.HEADER_MSG_ID) != null ? cpim.getHeader(CpimMessage.HEADER_MSG_ID) : msgId;
		String from = cpim.getHeader(CpimMessage.HEADER_FROM);
		String sender = (from == null || from.contains("anonymous@anonymous.invalid")) ? remote : SipUtils.extractUri(from);
		String number = SipUtils.extractNumberFromUri(sender);
		String disposition = cpim.getHeader(CpimMessage.HEADER_DISPOSITION_NOTIF);
		boolean displayRequested = disposition != null && disposition.contains("display");
		String dateTime = cpim.getHeader(CpimMessage.HEADER_DATETIME);
		java.util.Date date = dateTime != null ? new java.util.Date(DateUtils.decodeDate(dateTime)) : null;
		String contentType = cpim.getContentType();
		String content = cpim.getMessageContent();
		// A message from a contact the user blocked is spam
		boolean spam = ContactsManager.getInstance().isImBlockedForContact(number);
		if (isGeolocMessage(contentType)) {
			GeolocPush geoloc = parseGeolocDocument(content);
			return geoloc != null ? new GeolocMessage(id, number, geoloc, displayRequested, spam, date, displayName, null) : null;
		} else if (isFileTransferMessage(contentType)) {
			return new FileTransferMessage(id, number, content, displayRequested, spam, date, displayName, null);
		} else if (isChatMessage(contentType)) {
			return new InstantMessage(id, number, content, displayRequested, spam, date, displayName, null);
		}
		return null;
	}

	/**
	 * Takes the first message out of an INVITE whose body is multipart, with the SDP and a CPIM
	 * message
	 *
	 * @param invite INVITE
	 * @param remote Remote contact
	 * @return Message, or null when the INVITE carries none
	 */
	public static InstantMessage getFirstMessage(SipRequest invite, String remote) {
		String body = getMultipartPart(invite, CpimMessage.MIME_TYPE);
		if (body == null) {
			return null;
		}
		try {
			CpimMessage cpim = new CpimParser(body).getCpimMessage();
			return createMessageFromCpim(cpim, IdGenerator.generateMessageID(), remote, null);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Boundary of the multipart INVITE bodies
	 */
	public static final String MULTIPART_BOUNDARY = "boundary1";

	/**
	 * MIME type of resource lists
	 */
	public static final String RESOURCE_LIST_MIME_TYPE = "application/resource-lists+xml";

	/**
	 * Builds the resource list of the participants invited to a group chat
	 */
	public static String buildResourceList(List<String> participants) {
		StringBuilder list = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		list.append("<resource-lists xmlns=\"urn:ietf:params:xml:ns:resource-lists\"")
				.append(" xmlns:cp=\"urn:ietf:params:xml:ns:copycontrol\">");
		list.append("<list>");
		for (String participant : participants) {
			list.append("<entry uri=\"").append(StringUtils.encodeXML(SipUtils.formatNumberToSipUri(participant)))
					.append("\" cp:copyControl=\"to\"/>");
		}
		list.append("</list></resource-lists>");
		return list.toString();
	}

	/**
	 * Reads the entries of a resource list
	 */
	public static ResourceListDocument parseResourceList(String xml) throws Exception {
		final ResourceListDocument document = new ResourceListDocument();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new InputSource(new StringReader(xml.trim())), new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				if ("entry".equals(localName) && attributes.getValue("uri") != null) {
					document.addEntry(attributes.getValue("uri"));
				}
			}
		});
		return document;
	}

	/**
	 * Builds a multipart body of an SDP and a resource list
	 */
	public static String buildMultipartContent(String sdp, String resourceList) {
		return "--" + MULTIPART_BOUNDARY + "\r\n"
				+ "Content-Type: application/sdp\r\n"
				+ "Content-Length: " + sdp.getBytes(StringUtils.UTF8).length + "\r\n\r\n"
				+ sdp + "\r\n"
				+ "--" + MULTIPART_BOUNDARY + "\r\n"
				+ "Content-Type: " + RESOURCE_LIST_MIME_TYPE + "\r\n"
				+ "Content-Disposition: recipient-list\r\n"
				+ "Content-Length: " + resourceList.getBytes(StringUtils.UTF8).length + "\r\n\r\n"
				+ resourceList + "\r\n"
				+ "--" + MULTIPART_BOUNDARY + "--";
	}

	/**
	 * Takes the participants out of an INVITE whose multipart body has a resource list
	 *
	 * @return Participants, empty when there is no list
	 */
	public static ListOfParticipant getListOfParticipants(SipRequest invite) {
		ListOfParticipant participants = new ListOfParticipant();
		String part = getMultipartPart(invite, RESOURCE_LIST_MIME_TYPE);
		if (part != null) {
			try {
				for (String entry : parseResourceList(part).getEntries()) {
					participants.addParticipant(entry);
				}
			} catch (Exception e) {
				// No readable list: no participants
			}
		}
		return participants;
	}

	/**
	 * Returns the body of the first part of a multipart request with the given type
	 */
	private static String getMultipartPart(SipRequest request, String type) {
		String contentType = request.getContentType();
		String content = request.getContent();
		if (contentType == null || content == null || !contentType.toLowerCase(Locale.US).startsWith("multipart")) {
			return null;
		}
		int b = contentType.toLowerCase(Locale.US).indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		String boundary = contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
		for (String part : content.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd < 0 || !part.substring(0, headersEnd).toLowerCase(Locale.US).contains(type)) {
				continue;
			}
			String body = part.substring(headersEnd + 4);
			return body.endsWith("\r\n") ? body.substring(0, body.length() - 2) : body;
		}
		return null;
	}

	/**
	 * Builds a JPEG thumbnail of an image or a video file
	 *
	 * @param fileName Path of the file
	 * @param mimeType MIME type of the file
	 * @return JPEG bytes, or null when no thumbnail can be made
	 */
	public static byte[] createFileThumbnail(String fileName, String mimeType) {
		Bitmap bitmap = null;
		if (mimeType != null && mimeType.startsWith("video/")) {
			bitmap = createVideoThumbnail(fileName, MediaStore.Video.Thumbnails.MINI_KIND);
		} else if (mimeType != null && mimeType.startsWith("image/")) {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileName, bounds);
			int largest = Math.max(bounds.outWidth, bounds.outHeight);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			while (largest / (options.inSampleSize * 2) >= THUMBNAIL_MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			bitmap = BitmapFactory.decodeFile(fileName, options);
		}
		if (bitmap == null) {
			return null;
		}
		int largest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (largest > THUMBNAIL_MAX_SIDE) {
			float scale = THUMBNAIL_MAX_SIDE / (float) largest;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
		return out.toByteArray();
	}

	/**
	 * Builds a video thumbnail
	 *
	 * @param filePath Path of the video
	 * @param kind MediaStore.Video.Thumbnails kind
	 * @return Bitmap, or null
	 */
	public static Bitmap createVideoThumbnail(String filePath, int kind) {
		return ThumbnailUtils.createVideoThumbnail(filePath, kind);
	}

	/**
	 * Playing length of an audio or video file, in seconds
	 *
	 * @param url Path or URL of the file
	 * @return Seconds, rounded up, or 0 when unknown
	 */
	public static int getMediaDuration(String url) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(url);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return duration != null ? (int) ((Long.parseLong(duration) + 999) / 1000) : 0;
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// Already released
			}
		}
	}
}
