/*
 * Turns an XML string into an Actions object. parse makes a fresh Actions and pull parser, moves
 * to the root tag and stores the ActionsVersion, then readActions walks the children of the
 * actions element and hands each known tag to a reader that consumes exactly that element and
 * returns one Action; unknown elements are skipped with their whole subtree. The readers share
 * mParser, mActions and version as instance fields, so parse must set all three first, and one
 * instance can run only one parse at a time. Any failure surfaces from parse as a
 * RuntimeException.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare.actions;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import com.brasavik.rcs.utils.logger.Logger;

import java.io.StringReader;
import java.nio.ByteBuffer;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses XML data into Actions.
 *
 */
public class ActionsParser {

  public static final String ATTR_COLOR = "color";
  public static final String ATTR_ENCODING = "encoding";
  public static final String ATTR_ERASE = "erase";
  public static final String ATTR_ID = "id";
  public static final String ATTR_SEQ = "seq";
  public static final String ATTR_WIDTH = "width";

  /**
   * The only encoding the point, points and image readers decode; any other value yields empty or
   * zero data.
   */
  public static final String DEFAULT_ENCODING = "Base64";

  public static final String TAG_ACTIONS = "actions";
  public static final String TAG_BACKGROUND_COLOR = "background_color";
  public static final String TAG_BOUNDS = "bounds";
  public static final String TAG_CLOSE = "close";
  public static final String TAG_DRAWING = "drawing";
  public static final String TAG_ID = "id";
  public static final String TAG_IMAGE = "image";
  public static final String TAG_MARKER = "marker";
  public static final String TAG_POINT = "point";
  public static final String TAG_POINTS = "points";
  public static final String TAG_REMOVE = "remove";
  public static final String TAG_SNIPPET = "snippet";
  public static final String TAG_TITLE = "title";
  public static final String TAG_UNDO = "undo";
  public static final String TAG_USER = "user";
  public static final String TAG_VERSION = "version";
  /**
   * The fields below are reset by each parse call and read by every reader method.
   */
  private Actions mActions;
  private Logger logger = Logger.getLogger(getClass().getName());
  private XmlPullParser mParser;
  private ActionsVersion version;

  private void readActions() throws Exception {
    mParser.require(XmlPullParser.START_TAG, null, TAG_ACTIONS);
    // Long.valueOf throws NumberFormatException when the seq attribute is missing or not numeric,
    // which fails the whole parse.
    long seq = Long.valueOf(mParser.getAttributeValue(null, ATTR_SEQ));
    mActions.setSeqNumber(seq);

    // Each reader leaves the parser on its own element's end tag, so the next call moves past it;
    // the loop stops at the end tag of actions, and text or whitespace events fall through the
    // START_TAG check.
    while (mParser.next() != XmlPullParser.END_TAG) {
      if (mParser.getEventType() == XmlPullParser.START_TAG) {
        String name = mParser.getName();
        if (TAG_VERSION.equals(name)) {
          mActions.addAction(readVersion());
        } else if (TAG_CLOSE.equals(name)) {
          mActions.addAction(readClose());
        } else if (TAG_DRAWING.equals(name)) {
          mActions.addAction(readDrawing());
        } else if (TAG_UNDO.equals(name)) {
          mActions.addAction(readUndo());
        } else if (TAG_BOUNDS.equals(name)) {
          mActions.addAction(readBounds());
        } else if (TAG_MARKER.equals(name)) {
          mActions.addAction(readMarker());
        } else if (TAG_REMOVE.equals(name)) {
          mActions.addAction(readRemove());
        } else if (TAG_USER.equals(name)) {
          mActions.addAction(readUser());
        } else if (TAG_BACKGROUND_COLOR.equals(name)) {
          mActions.addAction(readBackgroundColor());
        } else if (TAG_IMAGE.equals(name)) {
          mActions.addAction(readImage());
        } else {
          skip();
        }
      }
    }
  }

  private Action readBackgroundColor() throws Exception {
    mParser.require(XmlPullParser.START_TAG, null, TAG_BACKGROUND_COLOR);
    String colorStr = mParser.getAttributeValue(null, ATTR_COLOR);
    // nextTag accepts only whitespace before the next tag, so background_color must be empty; the
    // require confirms the next tag is its own end tag.
    mParser.nextTag();
    mParser.require(XmlPullParser.END_TAG, null, TAG_BACKGROUND_COLOR);
    BackgroundColor bc = new BackgroundColor(version.getColorFormat()
                            .decode(colorStr));
    return bc;
  }

  private Action readBounds() throws Exception {
    mParser.require(XmlPullParser.START_TAG, null, TAG_BOUNDS);
    {// Read the points of the Bounds
      // Moves to the first child, which must be points; any other tag makes require throw.
      mParser.nextTag();
      mParser.require(XmlPullParser.START_TAG, null, TAG_POINTS);

      // Get the encoding value
      String encoding = mParser.getAttributeValue(null, ATTR_ENCODING);

      // readText leaves the parser on the points end tag, which the following require checks.
      Points points = readPoints(readText(), encoding);
      mParser.require(XmlPullParser.END_TAG, null, TAG_POINTS);
      mParser.nextTag();

      mParser.require(XmlPullParser.END_TAG, null, TAG_BOUNDS);
      Bounds bounds = new Bounds(points);

      return bounds;
    }
  }

  private Action readClose() throws Exception {
    mParser.require(XmlPullParser.START_TAG, null, TAG_CLOSE);
    mParser.nextTag();
    mParser.require(XmlPullParser.END_TAG, null, TAG_CLOSE);

    return new Action(Action.Type.Close);
  }

  private Action readDrawing() throws Exception {
    mParser.require(XmlPullParser.START_TAG, null, TAG_DRAWING);

    float width;
    int color;

    String widthStr = mParser.getAttributeValue(null, ATTR_WIDTH);
    String colorStr = mParser.getAttributeValue(null, ATTR_COLOR);
    String eraseStr = mParser.getAttributeValue(null, ATTR_ERASE);

    // Moves to the points child here; the require after decoding checks that it really is points.
    mParser.nextTag();
    width = version.getDrawingWidthFormat().decode(widthStr);
    color = version.getColorFormat().decode(colorStr);

    Drawing drawing = new Drawing(width, color);
    // Only the value true, in any case, marks an erasing stroke; a missing or other value leaves
    // erase unset.
    if ("true".equalsIgnoreCase(eraseStr)) {
      drawing.setErase(true);
    }

    mParser.require(XmlPullParser.START_TAG, null, TAG_POINTS);
    String encoding = mParser.getAttributeValue(null, ATTR_ENCODING);
    drawing.setPoints(readPoints(readText(), encoding));

    mParser.require(XmlPullParser.END_TAG, null, TAG_POINTS);
    mParser.nextTag();
    mParser.require(XmlPullParser.END_TAG, null, TAG_DRAWING);
    return drawing;
  }

  private Action readImage() throws Exception {
    mParser.require(XmlPullParser.START_TAG, null, TAG_IMAGE);

    // The image stays empty unless encoding equals Base64; unlike points, a missing encoding is
    // not defaulted here, because equalsIgnoreCase on null returns false.
    byte[] image = new byte[0];
    String encoding = mParser.getAttributeValue(null, ATTR_ENCODING);
    // Reads the element text and leaves the parser on the image end tag.
    String text = readText();
    if (DEFAULT_ENCODING.equalsIgnoreCase(encoding)) {
      image = Base64.decode(text, Base64.DEFAULT);
    }

    mParser.require(XmlPullParser.END_TAG, null, TAG_IMAGE);
    Action action = new Image(image);

    return action;
  }

  private Action readMarker() throws Exception {
    mParser.require(XmlPullParser.START_TAG, null, TAG_MARKER);

    Marker markerModel = new Marker();
    // Children may come in any order; a repeated title, snippet, id or point overwrites the
    // earlier value, and the loop ends on the marker end tag.
    while (mParser.next() != XmlPullParser.END_TAG) {
      if (mParser.getEventType() == XmlPullParser.START_TAG) {
        String name = mParser.getName();
        if (TAG_TITLE.equals(name)) {
          markerModel.setTitle(readText());
        } else if (TAG_SNIPPET.equals(name)) {
          markerModel.setSnippet(readText());
        } else if (TAG_ID.equals(name)) {
          markerModel.setId(readText());
        } else if (TAG_POINT.equals(name)) {
          // Get the encoding value
          String encoding = mParser.getAttributeValue(null, ATTR_ENCODING);

          markerModel.setPoint(readPoint(readText(), encoding));
        } else {
          skip();
        }
      }
    }

    return markerModel;
  }

  private Point readPoint(String text, String encoding) {
    // Default value
    if (TextUtils.isEmpty(encoding)) {
      encoding = DEFAULT_ENCODING;
    }

    if (!DEFAULT_ENCODING.equalsIgnoreCase(encoding)) {
      logger.debug("Cannot parse point tag, encoding not supported. Encoding: " +
              encoding);
      return new Point(0.0, 0.0);
    }

    Point point = null;
    try {
      byte[] bytes = Base64.decode(text, Base64.DEFAULT);
      // The point is read as two doubles from the ByteBuffer: x and y
      ByteBuffer buffer = ByteBuffer.wrap(bytes);
      // ByteBuffer reads big-endian by default; fewer than 16 decoded bytes throw
      // BufferUnderflowException, and malformed Base64 throws IllegalArgumentException, both
      // caught below, while bytes beyond the first 16 are ignored.
      point = new Point(buffer.getDouble(), buffer.getDouble());
    } catch (Exception e) {
      logger.warn("Error while extracting the points tag. Error: " +
              e.getMessage());

      // Failure yields an origin point rather than null, so callers always get a Point.
      point = new Point(0.0, 0.0);
    }

    return point;
  }

  private Points readPoints(String text, String encoding) {
    // Default value
    if (TextUtils.isEmpty(encoding)) {
      encoding = DEFAULT_ENCODING;
    }

    Points points = new Points();
    if (!DEFAULT_ENCODING.equalsIgnoreCase(encoding)) {
      logger.debug("Cannot parse points tag, encoding not supported. Encoding: " +
              encoding);
      return points;
    }

    try {
      byte[] bytes = Base64.decode(text, Base64.DEFAULT);

      // In each loop, two doubles are retrieved: x and y
      int pointSize = Double.SIZE / 8;
      // Each point is two doubles of 8 bytes, so 40 decoded bytes give 40 / 8 / 2 = 2 points and
      // the trailing 8 bytes are ignored; an empty text gives 0 points.
      int totalPoints = bytes.length / pointSize / 2;

      ByteBuffer buffer = ByteBuffer.wrap(bytes);
      for (int i = 0; i < totalPoints; i ++) {
        // The loop count is bounded by the byte length, so the getDouble calls here cannot
        // underflow.
        points.add(new Point(buffer.getDouble(), buffer.getDouble()));
      }
    } catch (Exception e) {
      // A decoding failure leaves points empty.
      logger.warn("Error while extracting the points tag. Error: " +
              e.getMessage());
    }

    return points;
  }

  private Action readRemove() throws Exception {
    mParser.require(XmlPullParser.START_TAG, null, TAG_REMOVE);
    mParser.nextTag();
    // remove must hold exactly one id child; anything else fails the parse.
    mParser.require(XmlPullParser.START_TAG, null, TAG_ID);
    String markerId = readText();
    mParser.require(XmlPullParser.END_TAG, null, TAG_ID);
    mParser.nextTag();
    mParser.require(XmlPullParser.END_TAG, null, TAG_REMOVE);

    return new Remove(markerId);
  }

  private String readText() throws Exception {
    // An empty element has no TEXT event: next already returns its END_TAG and "" is returned, so
    // in both cases the parser ends on the element's end tag.
    String result = "";
    if (mParser.next() == XmlPullParser.TEXT) {
      result = mParser.getText();
      // nextTag after the text moves to the end tag, and fails if the element contains child tags
      // after its text.
      mParser.nextTag();
    }
    return result;
  }

  private Action readUndo() throws Exception {
    mParser.require(XmlPullParser.START_TAG, null, TAG_UNDO);
    mParser.nextTag();
    mParser.require(XmlPullParser.END_TAG, null, TAG_UNDO);

    return new Action(Action.Type.Undo);
  }

  private Action readUser() throws Exception {
    mParser.require(XmlPullParser.START_TAG, null, TAG_USER);
    {// Read the point of the User
      mParser.nextTag();
      mParser.require(XmlPullParser.START_TAG, null, TAG_POINT);

      // Get the encoding value
      String encoding = mParser.getAttributeValue(null, ATTR_ENCODING);

      // Same layout as bounds, with a single point child read through readPoint.
      Point point = readPoint(readText(), encoding);
      mParser.require(XmlPullParser.END_TAG, null, TAG_POINT);
      mParser.nextTag();

      mParser.require(XmlPullParser.END_TAG, null, TAG_USER);
      User user = new User(point);

      return user;
    }
  }

  private Action readVersion() throws Exception {
    mParser.require(XmlPullParser.START_TAG, null, TAG_VERSION);
    String id = mParser.getAttributeValue(null, ATTR_ID);
    mParser.nextTag();
    mParser.require(XmlPullParser.END_TAG, null, TAG_VERSION);
    // A missing or non-numeric id attribute throws NumberFormatException and fails the whole
    // parse.
    return new Version(Integer.parseInt(id));
  }

  private void skip() throws Exception {
    // skip must start on a start tag, otherwise depth counting would be off.
    if (mParser.getEventType() != XmlPullParser.START_TAG) {
      throw new IllegalStateException();
    }

    // Depth counts open elements from the current one; for an element a holding an empty element
    // b, the events are b start (2), b end (1), a end (0), so skip stops on the end tag of a.
    int depth = 1;
    while (depth != 0) {
      switch (mParser.next()) {
      case XmlPullParser.END_TAG:
        depth --;
        break;
      case XmlPullParser.START_TAG:
        depth ++;
        break;
      }
    }
  }

  /**
   * Parses the input string containing the Actions.
   *
   * @param input   Input string containing the Actions.
   * @param version The actions version used to decode the values.
   * @return The desired Actions.
   */
  public Actions parse(String input, ActionsVersion version) {
    try {
      //create instance
      mActions = new Actions();
      // A new parser per call means no state from an earlier input remains.
      mParser = Xml.newPullParser();

      //set the parser features
      mParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
      // With namespace processing off, getName returns a prefixed name as written, so a prefixed
      // tag matches none of the TAG constants and is skipped.
      mParser.setInput(new StringReader(input));
      // Skips any leading whitespace to the root start tag, which readActions then requires to be
      // actions.
      mParser.nextTag();
      // The ActionsVersion must be set before readActions, because the color and width readers
      // decode through it.
      this.version = version;
      readActions();
    } catch (Exception e) {
      // Parser, format and number errors all surface as one unchecked exception with the cause
      // attached.
      throw new RuntimeException("Fail to parse shared object actions", e);
    }
    return mActions;
  }
}
