/*
 * Turns an Actions batch into an XML string for a given ActionsVersion. The static serialize entry
 * builds an instance, and write opens an "actions" element carrying the sequence number. It then
 * sends each action, by its type, to a helper that emits one child element. All helpers write
 * through the shared mSerializer field, which write creates fresh on each call, so they only work
 * while write is running. The version object decides how colors and drawing widths are spelled as
 * text, while coordinates and image bytes are always Base64.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare.actions;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import com.brasavik.rcs.utils.logger.Logger;

import java.io.StringWriter;
import java.nio.ByteBuffer;

import org.xmlpull.v1.XmlSerializer;

public class ActionsSerializer {
    /**
     * Wire format fixed at construction; it is consulted only for color and width attributes, so
     * every other element looks the same under each version.
     */
    private ActionsVersion version;
    private Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * Replaced at the start of every write and used by all helpers, so one instance must not
     * serialize two batches at once: a second write would swap out the serializer the first is
     * still using.
     */
    private XmlSerializer mSerializer;

    public ActionsSerializer(ActionsVersion version) {
        this.version = version;
    }

    /**
     * Uses a throwaway instance so each call gets its own serializer state.
     */
    public static String serialize(Actions actions, ActionsVersion version) {
        return new ActionsSerializer(version).write(actions);
    }

    private String write(Actions actions) {
        mSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        // Any failure from the serializer or a helper is caught below and logged, and the text
        // written up to that point is returned in place of a complete document.
        try {
            mSerializer.setOutput(writer);
            mSerializer.startDocument("UTF-8", null);
            mSerializer.startTag(null, "actions");
            mSerializer.attribute(null, "seq", String.valueOf(actions.getSeqNumber()));
            // Children appear in the batch's iteration order; a type with no case in this switch
            // produces no element.
            for (Action action : actions) {
                switch (action.getType()) {
                    case Version:
                        writeVersion((Version) action);
                        break;
                    case Drawing:
                        writeDrawing((Drawing) action);
                        break;
                    case Close:
                        writeClose(action);
                        break;
                    case Undo:
                        writeUndo(action);
                        break;
                    case Bounds:
                        writeBounds((Bounds) action);
                        break;
                    case Marker:
                        writeMarker((Marker) action);
                        break;
                    case Remove:
                        writeRemove((Remove) action);
                        break;
                    case User:
                        writeUser((User) action);
                        break;
                    case BackgroundColor:
                        writeBackgroundColor((BackgroundColor) action);
                        break;
                    case Image:
                        writeImage((Image) action);
                        break;
                }
            }
            mSerializer.endTag(null, "actions");
            mSerializer.endDocument();
        } catch (Exception e) {
            logger.error("Fail to serialize Actions object.", e);
        }
        return writer.toString();
    }

    private void writeBackgroundColor(BackgroundColor action) throws Exception {
        mSerializer.startTag(null, "background_color");
        // The version's color format picks the spelling, e.g. decimal under PreCrane and
        // eight-digit hex under CPR.
        mSerializer.attribute(null, "color", version.getColorFormat().encode(action.getColor()));
        mSerializer.endTag(null, "background_color");
    }

    private void writeBounds(Bounds action) throws Exception {
        mSerializer.startTag(null, "bounds");
        writePoints(action.getPoints());
        mSerializer.endTag(null, "bounds");
    }

    private void writeClose(Action action) throws Exception {
        mSerializer.startTag(null, "close");
        mSerializer.endTag(null, "close");
    }

    private void writeDrawing(Drawing action) throws Exception {
        mSerializer.startTag(null, "drawing");
        mSerializer.attribute(null, "color", version.getColorFormat().encode(action.getColor()));
        mSerializer.attribute(null, "width", version.getDrawingWidthFormat().encode(action.getWidth()));
        mSerializer.attribute(null, "erase", String.valueOf(action.isErase()));
        writePoints(action.getPoints());
        mSerializer.endTag(null, "drawing");
    }

    private void writeImage(Image action) throws Exception {
        mSerializer.startTag(null, "image");
        mSerializer.attribute(null, "encoding", "Base64");
        // NO_WRAP keeps the whole image on one line of text, unlike the point encoders, which pass
        // flag 0 (Base64.DEFAULT) and so may get line breaks and a trailing newline.
        mSerializer.text(Base64.encodeToString(action.getBytes(), Base64.NO_WRAP));
        mSerializer.endTag(null, "image");
    }

    private void writeMarker(Marker action) throws Exception {
        mSerializer.startTag(null, "marker");
        // Title and snippet are optional children, skipped when null or empty; the point and id
        // that follow are always written, in that order.
        if (!TextUtils.isEmpty(action.getTitle())) {
            mSerializer.startTag(null, "title");
            mSerializer.text(action.getTitle());
            mSerializer.endTag(null, "title");
        }
        if (!TextUtils.isEmpty(action.getSnippet())) {
            mSerializer.startTag(null, "snippet");
            mSerializer.text(action.getSnippet());
            mSerializer.endTag(null, "snippet");
        }
        writePoint(action.getPoint());
        mSerializer.startTag(null, "id");
        mSerializer.text(action.getId());
        mSerializer.endTag(null, "id");
        mSerializer.endTag(null, "marker");
    }

    private void writePoint(Point point) throws Exception {
        mSerializer.startTag(null, "point");
        mSerializer.attribute(null, "encoding", "Base64");
        // Sixteen bytes: x as an 8-byte double at offset 0 and y at offset 8, both big-endian (the
        // ByteBuffer default), so the reader must decode the same layout.
        byte[] buf = new byte[16];
        ByteBuffer.wrap(buf, 0, 8).putDouble(point.x);
        ByteBuffer.wrap(buf, 8, 8).putDouble(point.y);
        mSerializer.text(Base64.encodeToString(buf, 0));
        mSerializer.endTag(null, "point");
    }

    private void writePoints(Points points) throws Exception {
        mSerializer.startTag(null, "points");
        mSerializer.attribute(null, "encoding", "Base64");
        // Two 8-byte doubles per point; for 3 points the buffer is 48 bytes, and for none it is
        // empty, giving an empty text body.
        byte[] buf = new byte[points.size() * 2 * 8];
        int i = 0;
        for (Point point : points) {
            // i counts doubles, not points, and advances twice per point, so point k's x lands at
            // byte 16k and its y at 16k+8; the second point (k=1) fills bytes 16 to 31.
            ByteBuffer.wrap(buf, i++ * 8, 8).putDouble(point.x);
            ByteBuffer.wrap(buf, i++ * 8, 8).putDouble(point.y);
        }
        mSerializer.text(Base64.encodeToString(buf, 0));
        mSerializer.endTag(null, "points");
    }

    private void writeRemove(Remove action) throws Exception {
        mSerializer.startTag(null, "remove");
        mSerializer.startTag(null, "id");
        mSerializer.text(action.getId());
        mSerializer.endTag(null, "id");
        mSerializer.endTag(null, "remove");
    }

    private void writeUndo(Action action) throws Exception {
        mSerializer.startTag(null, "undo");
        mSerializer.endTag(null, "undo");
    }

    private void writeUser(User action) throws Exception {
        mSerializer.startTag(null, "user");
        writePoint(action.getPoint());
        mSerializer.endTag(null, "user");
    }

    private void writeVersion(Version action) throws Exception {
        mSerializer.startTag(null, "version");
        mSerializer.attribute(null, "id", String.valueOf(action.getId()));
        mSerializer.endTag(null, "version");
    }
}
