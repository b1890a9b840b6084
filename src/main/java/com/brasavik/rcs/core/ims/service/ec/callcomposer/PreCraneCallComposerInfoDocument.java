/*
 * Holds the setup data of a call composer (composer id, subject, importance, location,
 * rich-call-started flag and an optional picture) and turns it into XML text or builds it back
 * from XML. buildDocumentBody writes the fields as child elements, leaving out any optional field
 * that is null. Parser is a SAX handler. Its startElement creates the document only under a root
 * whose reason is "setup", opens a PictureInfo for a picture file-info and reads the data
 * attributes. Its endElement then fills the fields from the text collected since the last start
 * tag.
 */
package com.brasavik.rcs.core.ims.service.ec.callcomposer;

import android.location.Location;
import android.net.Uri;

import com.brasavik.rcs.core.ims.service.ec.PreCraneCallDataInfoDocument;
import com.brasavik.rcs.utils.StringUtils;

import org.xml.sax.Attributes;

public class PreCraneCallComposerInfoDocument extends PreCraneCallDataInfoDocument {

	/**
	 * Both constructors pass this reason to the superclass. The parser builds a document only when
	 * the root reason attribute equals it.
	 */
	static final String DATA_REASON_SETUP = "setup";
	static final String NODENAME_COMPOSER_ID = "composerid";
	static final String NODENAME_IMPORTANCE = "importance";
	static final String NODENAME_LOCATION = "location";
	static final String NODENAME_RICHCALLSTARTED = "richcallStarted";
	static final String NODENAME_SUBJECT = "subject";

	private String composerId;
	/**
	 * Tri-state: null leaves the element out of the body, and isImportant treats null as false.
	 */
	private Boolean importance;
	private String subject;
	/**
	 * setLocation(null) stores LocationInfo.EMPTY, which buildDocumentBody skips just like null.
	 */
	private LocationInfo locationInfo;
	private Boolean richcallStarted;
	/**
	 * setPictureInfo(null) stores PictureInfo.EMPTY. Unlike location, that value is still appended
	 * by buildDocumentBody, because only null is skipped.
	 */
	private PictureInfo pictureInfo;

	public PreCraneCallComposerInfoDocument(String composerId) {
		super(DATA_REASON_SETUP);
		this.composerId = composerId;
	}

	/**
	 * Used by the parser. composerId stays null until a composerid element calls setComposerId.
	 */
	public PreCraneCallComposerInfoDocument() {
		super(DATA_REASON_SETUP);
	}

	/**
	 * <pre>
	 *  <composerid>610d38ef-af82-4e3c-8905-f54fe29fb6ab</composerid>
	 *  <subject>Homeland Business meeting</subject> [Optional]
	 * 	<importance>1</importance> [Optional]
	 * 	<location><latitude>48.850321</latitude><longitude>2.337760</longitude></location> [Optional] [LocationInfo]
	 * 	<richcallStarted>0</richcallStarted> [Optional]
	 * 	<file-info type="picture"> [Optional] [PictureInfo]
	 * 		<file-size>73365</file-size>
	 * 		<file-name>Data File</file-name>
	 * 		<content-type>image/png</content-type>
	 * 		<data until="..." url="..."/>
	 * 	</file-info>
	 * </pre>
	 */
	@Override
	protected String buildDocumentBody() {
		StringBuilder rcalldata = new StringBuilder();
		// composerid is always written first. Each optional element that follows is preceded by
		// CRLF, in the order subject, importance, richcallStarted, location, picture.
		rcalldata.append("<composerid>").append(composerId).append("</composerid>");

		// The subject is passed through StringUtils.encodeXML so its markup characters cannot
		// break the element.
		if (subject != null) {
			rcalldata.append("\r\n")
					.append("<")
						.append(NODENAME_SUBJECT)
					.append(">")
						.append(StringUtils.encodeXML(subject))
					.append("</")
						.append(NODENAME_SUBJECT)
					.append(">");
		}
		// The Boolean is unboxed to "1" or "0"; for example, TRUE gives
		// <importance>1</importance>.
		if (importance != null) {
			rcalldata.append("\r\n")
					.append("<")
						.append(NODENAME_IMPORTANCE)
					.append(">")
						.append(importance ? "1" : "0")
					.append("</")
						.append(NODENAME_IMPORTANCE)
					.append(">");
		}
		if (richcallStarted != null) {
			rcalldata.append("\r\n")
					.append("<")
						.append(NODENAME_RICHCALLSTARTED)
					.append(">")
						.append(richcallStarted ? "1" : "0")
					.append("</")
						.append(NODENAME_RICHCALLSTARTED)
					.append(">");
		}
		// EMPTY is matched by identity. A location whose latitude and longitude are both exactly 0
		// writes an empty <location></location>; any other location writes the LocationInfo's
		// string form inside the element.
		if (locationInfo != null && locationInfo != LocationInfo.EMPTY) {
			rcalldata.append("\r\n")
					.append("<")
					.append(NODENAME_LOCATION)
					.append(">")
					.append((locationInfo.getLatitude() == 0f) && (locationInfo.getLongitude() == 0f)? "" : locationInfo)
					.append("</")
					.append(NODENAME_LOCATION)
					.append(">");
		}
		// The picture supplies its whole file-info element through its string form.
		if (pictureInfo != null) {
			rcalldata.append("\r\n")
					.append(pictureInfo);
		}
		return rcalldata.toString();
	}

	/*
	 * GETTERS
	 */
	public String getComposerId() {
		return composerId;
	}

	public Boolean getImportance() {
		return importance;
	}

	/**
	 * Returns the stored LocationInfo, which may be EMPTY after setLocation(null).
	 */
	public Location getLocation() {
		return locationInfo;
	}

	public PictureInfo getPictureInfo() {
		return pictureInfo;
	}

	public String getSubject() {
		return subject;
	}

	public boolean isImportant() {
		return importance != null && importance;
	}

	public boolean isRichcallStarted() {
		return richcallStarted != null && richcallStarted;
	}

	/*
	 * SETTERS
	 */
	public void setComposerId(String composerId) {
		this.composerId = composerId;
	}

	public void setImportance(Boolean importance) {
		this.importance = importance;
	}

	/**
	 * Copies only latitude and longitude into a new LocationInfo; other Location data is not kept.
	 */
	public void setLocation(Location location) {
		if (location != null) {
			this.locationInfo = new LocationInfo(location.getLatitude(), location.getLongitude());
		} else {
			this.locationInfo = LocationInfo.EMPTY;
		}
	}

	public void setRichcallStarted(Boolean richcallStarted) {
		this.richcallStarted = richcallStarted;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setPictureInfo(PictureInfo pictureInfo) {
		if(pictureInfo != null) {
			this.pictureInfo = pictureInfo;
		} else {
			this.pictureInfo = PictureInfo.EMPTY;
		}
	}

	@Override
	public int hashCode() {
		// pictureInfo is left out here but compared in equals. Objects that are equal therefore
		// still produce the same hash.
		int result = composerId.hashCode();
		result = 31 * result + ( subject != null ? subject.hashCode() : 0);
		result = 31 * result + ( importance != null ? importance.hashCode() : 0);
		result = 31 * result + ( locationInfo != null ? locationInfo.hashCode() : 0);
		result = 31 * result + ( richcallStarted != null ? richcallStarted.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object that) {
		if (this == that) return true;
		// Exact class match, so an instance of a subclass never equals this class.
		if (that == null || getClass() != that.getClass()) return false;

		PreCraneCallComposerInfoDocument thatComposerInfo = (PreCraneCallComposerInfoDocument) that;
		if (!composerId.equals(thatComposerInfo.composerId)) return false;
		if (importance != null) {
			if (!importance.equals(thatComposerInfo.importance)) {
				return false;
			}
		} else if (thatComposerInfo.importance != null) {
			return false;
		}
		if (locationInfo != null) {
			if (!locationInfo.equals(thatComposerInfo.locationInfo)) {
				return false;
			}
		} else if (thatComposerInfo.locationInfo != null) {
			return false;
		}
		if (richcallStarted != null) {
			if (!richcallStarted.equals(thatComposerInfo.richcallStarted)) {
				return false;
			}
		} else if (thatComposerInfo.richcallStarted != null) {
			return false;
		}
		if (subject != null) {
			if (!subject.equals(thatComposerInfo.subject)) {
				return false;
			}
		} else if (thatComposerInfo.subject != null) {
			return false;
		}
		if (pictureInfo != null) {
			if (!pictureInfo.equals(thatComposerInfo.pictureInfo)) {
				return false;
			}
		} else if (thatComposerInfo.pictureInfo != null) {
			return false;
		}
		return true;
	}

	/*
	 * INNER CLASSES
	 */
	public static class Parser extends PreCraneCallDataInfoDocument.Parser<PreCraneCallComposerInfoDocument> {

		private Parser(byte[] xml) {
			super(xml);
		}

		public static PreCraneCallComposerInfoDocument parse(byte[] xml) throws Exception {
			// Null or zero-length input returns null without parsing. Any parse failure is
			// rethrown as a new Exception whose message has the original message appended.
			if (xml == null || xml.length <= 0) {
				return null;
			}
			try {
				return new Parser(xml).parse();
			}  catch (Exception e) {
				throw new Exception("Error parsing call composer info document: " + e.getMessage());
			}
		}

		@Override
		public void endElement(String uri, String localName, String name) {
			// infoDocument stays null unless the root reason was "setup", so every element of
			// another reason is ignored.
			if (infoDocument == null) {
				// Reason is invalid/not setup. Skip this document
				return;
			}
			if (NODENAME_SUBJECT.equals(localName)) {
				infoDocument.setSubject(accumulator.toString().trim());

			} else if (NODENAME_IMPORTANCE.equals(localName)) {
				// Only the trimmed text "1" yields true; anything else, such as "true" or empty
				// text, yields false rather than null.
				infoDocument.setImportance("1".equals(accumulator.toString().trim()));

			} else if (NODENAME_COMPOSER_ID.equals(localName)) {
				infoDocument.setComposerId(accumulator.toString().trim());

			} else if (NODENAME_RICHCALLSTARTED.equals(localName)) {
				infoDocument.setRichcallStarted("1".equals(accumulator.toString().trim()));

			} else if (NODENAME_LOCATION.equals(localName)) {
				String strLatLng = accumulator.toString().trim();
				if(StringUtils.isEmpty(strLatLng)) {
					// An empty element stores a fresh LocationInfo, not EMPTY, so
					// buildDocumentBody does not skip it by the identity check.
					infoDocument.locationInfo = new LocationInfo();

				} else {
					// If the text cannot be parsed (parse returns null), the earlier location is
					// kept.
					LocationInfo locationInfo = LocationInfo.parse(strLatLng);
					if (locationInfo != null) {
						infoDocument.setLocation(locationInfo);
					}
				}


			} else if ("content-type".equals(localName)) {
				// file-info child elements are ignored unless a picture file-info was opened
				// earlier.
				if(infoDocument.pictureInfo == null) {
					return;
				}
				infoDocument.pictureInfo.setFileMimeType(accumulator.toString().trim());

			} else if ("file-name".equals(localName)) {
				if(infoDocument.pictureInfo == null) {
					return;
				}
				infoDocument.pictureInfo.setFileName(accumulator.toString().trim());

			} else if ("file-size".equals(localName)) {
				if(infoDocument.pictureInfo == null) {
					return;
				}
				// A non-numeric size makes Long.valueOf throw NumberFormatException, which reaches
				// the catch in parse.
				infoDocument.pictureInfo.setFileSize(Long.valueOf(accumulator.toString().trim()));
			}
		}

		@Override
		public void startElement(String namespaceURI, String localName, String qname, Attributes attributes) {
			// Clears the shared text buffer, so endElement reads only text gathered after the
			// latest start tag.
			accumulator.setLength(0);

			if ("rcscalldata".equals(localName)) {
				// Any reason other than "setup" leaves infoDocument null, so the whole document is
				// skipped.
				String reason = attributes.getValue("reason").trim();
				switch (reason) {
				case DATA_REASON_SETUP:
					infoDocument = new PreCraneCallComposerInfoDocument();
					break;
				default:
					break;
				}

			} else if ("file-info".equals(localName)) {
				String type = attributes.getValue("type").trim();
				switch (type) {
				// Only type "picture" opens a PictureInfo, and only once a document exists; other
				// types are ignored.
				case PictureInfo.TYPE_NAME_PICTURE:
					if(infoDocument == null) {
						return;
					}
					infoDocument.pictureInfo = new PictureInfo();
					break;
				default:
					break;
				}

			} else if ("data".equals(localName)) {
				if(infoDocument == null || infoDocument.pictureInfo == null) {
					return;
				}
				// until is optional. A missing, empty or non-numeric value leaves it unset, while
				// url is always read.
				String strUntil = attributes.getValue("until");
				if(!StringUtils.isEmpty(strUntil)) {
					try {
						infoDocument.pictureInfo.setDataUntil(Long.parseLong(strUntil.trim()));
					} catch(NumberFormatException nfe){
						// Invalid data format
					}
				}

				String strUrl = attributes.getValue("url").trim();
				infoDocument.pictureInfo.setDataUrl(Uri.parse(strUrl));
			}
		}
	}

	public static class PictureInfo extends PreCraneCallDataInfoDocument.FileInfo {

		/**
		 * Matched against the file-info type attribute in startElement and returned by
		 * getTypeName.
		 */
		private static final String TYPE_NAME_PICTURE = "picture";

		/**
		 * Shared instance stored by setPictureInfo(null).
		 */
		public static PictureInfo EMPTY = new PictureInfo();

		private PictureInfo() {
		}

		public PictureInfo(String mime, long fileSize, String fileName, Uri thumbnailLocalUri) {
			super(mime, fileSize, fileName, thumbnailLocalUri);
		}

		@Override
		public String getTypeName() {
			return TYPE_NAME_PICTURE;
		}
	}
}
