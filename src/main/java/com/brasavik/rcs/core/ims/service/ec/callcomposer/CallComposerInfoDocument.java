package com.brasavik.rcs.core.ims.service.ec.callcomposer;

import android.location.Location;
import android.net.Uri;

import com.brasavik.rcs.core.ims.service.ec.CallDataInfoDocument;
import com.brasavik.rcs.utils.StringUtils;

import org.xml.sax.Attributes;

/**
 * Call composer info document
 */
public class CallComposerInfoDocument extends CallDataInfoDocument {

	/**
	 * Composer ID
	 */
	private String composerId;
	
	/**
	 * Subject XML node name
	 */
	final static String NODENAME_SUBJECT = "subject";

	/**
	 * Importance XML node name
	 */
	final static String NODENAME_IMPORTANCE = "importance";
	
	/**
	 * Composer ID XML node name
	 */
	final static String NODENAME_COMPOSER_ID = "composerid";
	
	/**
	 * Location XML node name
	 */
	final static String NODENAME_LOCATION = "location";
	
	/**
	 * Picture XML node name
	 */
	static final String NODENAME_PICTURE = "picture";
	
	/**
	 * LocationInfo info
	 */
	private LocationInfo locationInfo;
	
	/**
	 * Subject info
	 */
	private String subject;
	
	/**
	 * Importance info
	 */
	private Boolean importance = null;

	/**
	 * Picture URL
	 */
	private Uri pictureUrl;
	
	/**
	 * Empty constructor
	 */
	public CallComposerInfoDocument() {
	}

	/**
	 * Constructor
	 * 
	 * @param composerId ComposerId
	 */
	public CallComposerInfoDocument(String composerId) {
		this.composerId = composerId;		
	}
	
	/**
	 * Build the document body (get only the info that should go in the body)
	 * 
	 * @return the String, empty if there is nothing to add to the body
	 */
	@Override
	protected String buildDocumentBody() {
		StringBuilder body = new StringBuilder();
		
		// The composer ID is always written first, whether or not any other field is set.
		body.append("<")
			.append(NODENAME_COMPOSER_ID)
			.append(">")
			.append(composerId)
			.append("</")
			.append(NODENAME_COMPOSER_ID)
			.append(">");
		
		// Each optional node is emitted only when its field is set, and each is preceded by CRLF.
		if (subject != null) {
			body.append("\r\n<")
				.append(NODENAME_SUBJECT)
				.append(">")
				.append(StringUtils.encodeXML(subject))
				.append("</")
				.append(NODENAME_SUBJECT)
				.append(">");
		}

		// Importance is written as 1 or 0, and the parser treats only "1" as true.
		if (importance != null) {
			body.append("\r\n<")
				.append(NODENAME_IMPORTANCE)
				.append(">")
				.append(importance ? "1" : "0")
				.append("</")
				.append(NODENAME_IMPORTANCE)
				.append(">");
		}
		
		// LocationInfo.EMPTY, set by setLocation(null), suppresses the node. This is an identity
		// check, so any other instance at 0,0 still produces an empty location element because of
		// the check below.
		if (locationInfo != null && locationInfo != LocationInfo.EMPTY) {
			body.append("\r\n<").append(NODENAME_LOCATION).append(">");
			if (locationInfo.getLatitude() != 0.0D || locationInfo.getLongitude() != 0.0D) {
				// This writes "geo:lat,lng" with six decimals, e.g. geo:48.856600,2.352200.
				body.append(locationInfo);
			}
			body.append("</").append(NODENAME_LOCATION).append(">");

		}
		if (pictureUrl != null) {
			body.append("\r\n<")
					.append(NODENAME_PICTURE)
					.append(" url=\"")
					.append(StringUtils.encodeXML(pictureUrl.toString()))
					.append("\" />");
		}

		return body.toString();
	}
	
	/**
	 * Is equals
	 * 
	 * @return boolean
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null) {
			return false;
		}

		if (getClass() != o.getClass()) {
			return false;
		}
		
		CallComposerInfoDocument other = (CallComposerInfoDocument) o;
		// composerId is dereferenced here, so it must be set before documents are compared.
		if (!composerId.equals(other.composerId)) {
			return false;
		}
		
		if (importance != null ? !importance.equals(other.importance)
				: other.importance != null) {
			return false;
		}

		if (locationInfo != null ? !locationInfo.equals(other.locationInfo)
				: other.locationInfo != null) {
			return false;
		}

		if (subject != null ? !subject.equals(other.subject)
				: other.subject != null) {
			return false;
		}

		if (pictureUrl != null ? !pictureUrl.equals(other.pictureUrl)
				: other.pictureUrl != null) {
			return false;
		}

		return true;
	}
	
	/**
	 * Get composer ID
	 * 
	 * @return the composer ID
	 */
	public String getComposerId() {
		return composerId;
	}

	/**
	 * Get importance info of the composer document
	 * 
	 * @return the importance boolean value, null if not set
	 */
	public Boolean getImportance() {
		return importance;
	}

	/**
	 * @return the picture URL
	 */
	public Uri getPictureUrl() {
		return pictureUrl;
	}

	/**
	 * Get composer document info
	 * 
	 * @return LocationInfo value
	 */
	public Location getLocation() {
		return locationInfo;
	}

	/**
	 * Get subject info of the composer document
	 * 
	 * @return the subject text, null if not set
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * Hash code
	 * 
	 * @return the hash
	 */
	@Override
	public int hashCode() {
		// pictureUrl is left out of the hash. Equal documents still hash equally, because equals
		// compares more fields than this.
		int result = composerId.hashCode();
		result = 31 * result + (subject != null ? subject.hashCode() : 0);
		result = 31 * result + (importance != null ? importance.hashCode() : 0);
		result = 31 * result + (locationInfo != null ? locationInfo.hashCode() : 0);
		return result;
	}

	/**
	 * Set the composerId
	 * 
	 * @param composerId
	 */
	public void setComposerId(String composerId) {
		this.composerId = composerId;
	}

	/**
	 * Set the importance info
	 * 
	 * @param importance
	 */
	public void setImportance(Boolean importance) {
		this.importance = importance;
	}

	/**
	 * Set the location info
	 * 
	 * @param location
	 */
	public void setLocation(Location location) {
		// A null location maps to EMPTY, not to null, so the body then has no location node.
		if (location != null) {
			this.locationInfo = new LocationInfo(location.getLatitude(), location.getLongitude());
		} else {
			this.locationInfo = LocationInfo.EMPTY;
		}
	}

	/**
	 * Set the picture URL
	 * 
	 * @param pictureUrl
	 */
	public void setPictureUrl(Uri pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	/**
	 * Set the subject info
	 * 
	 * @param subject
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	
	/**
	 * Call composer info document parser
	 */
	public static class Parser extends CallDataInfoDocument.Parser<CallComposerInfoDocument> {
		
		/**
		 * Constructor
		 * 
		 * @param body XML body to be parsed
		 */
		private Parser(byte[] body) {
			super(body);
		}
		
		/**
		 * Parse info document
		 * 
		 * @param body XML body to be parsed
		 * @return data
		 * @throws Exception 
		 */
		public static CallComposerInfoDocument parse(byte[] body) throws Exception {
			// A null or empty body gives null rather than an exception.
			if (body == null || body.length <= 0) {
				return null;
			}
			try {
				return new Parser(body).parse();
			} catch (Exception e) {
				// Any parse failure is rethrown as a plain Exception that keeps only the original
				// message.
				throw new Exception("Error parsing call composer info document: " + e.getMessage());
			}
		}
		
		@Override
		public void endElement(final String nspURI, final String nameURI,
				final String qName) {
			// Elements seen before the rcscalldata start tag are ignored.
			if (infoDocument == null) {
				return;
			}
			if (NODENAME_SUBJECT.equals(nameURI)) {
				infoDocument.setSubject(accumulator.toString().trim());
			} else if (NODENAME_IMPORTANCE.equals(nameURI)) {
				// Any value other than "1", including an empty node, gives false, never null.
				infoDocument.setImportance("1".equals(accumulator.toString().trim()));
			} else if (NODENAME_COMPOSER_ID.equals(nameURI)) {
				infoDocument.setComposerId(accumulator.toString().trim());
			} else if (NODENAME_LOCATION.equals(nameURI)) {
				// An unparseable location string leaves locationInfo null.
				final String locationStr = accumulator.toString().trim();
				infoDocument.locationInfo = LocationInfo.parse(locationStr);
			}
		}
		
		@Override
		public void startElement(final String nspURI, final String nameURI,
				final String qName, final Attributes atts) {
			// The accumulator is cleared at every start tag, so a node's text is only what follows
			// its own start tag.
			accumulator.setLength(0);
			// Each rcscalldata start tag replaces the document being built.
			if ("rcscalldata".equals(nameURI)) {
				infoDocument = new CallComposerInfoDocument();
			} else if (NODENAME_PICTURE.equals(nameURI) && atts.getValue("url") != null && infoDocument != null) {
				infoDocument.pictureUrl = Uri.parse(atts.getValue("url").trim());
			}
		}
	}
}
