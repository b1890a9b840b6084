package com.meldalio.rcslib.utils.xmp;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;
import com.adobe.xmp.options.SerializeOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import timber.log.Timber;

/**
 * Creates XMP metadata and writes it into JPEG pictures, in an APP1 segment that starts with the
 * XMP namespace. The photo sphere namespace (GPano) is known to the metadata this creates.
 */
public final class XmpHelper {

    private static final String GPANO_NAMESPACE = "http://ns.google.com/photos/1.0/panorama/";

    private static final byte[] XMP_HEADER = "http://ns.adobe.com/xap/1.0/\0".getBytes(StandardCharsets.US_ASCII);

    /** A segment's length field counts itself, and can't exceed 0xFFFF. */
    private static final int MAX_SEGMENT_DATA = 0xFFFF - 2;

    private XmpHelper() {
    }

    /**
     * Empty metadata, with the GPano prefix registered.
     */
    public static XMPMeta createMeta() {
        try {
            XMPMetaFactory.getSchemaRegistry().registerNamespace(GPANO_NAMESPACE, "GPano");
        } catch (XMPException e) {
            Timber.w(e, "Could not register the GPano namespace");
        }
        return XMPMetaFactory.create();
    }

    /**
     * Writes the metadata into the JPEG file, in place of any XMP it had. The XMP segment goes after
     * the JFIF and Exif segments, which must come first. A file that isn't a JPEG, or metadata too
     * large for one segment, leaves the file as it was.
     *
     * @return whether the file was written
     */
    public static boolean writeMeta(String path, XMPMeta meta) {
        File file = new File(path);
        try {
            byte[] jpeg = Files.readAllBytes(file.toPath());
            if (jpeg.length < 4 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) {
                Timber.w("Not a JPEG file: %s", path);
                return false;
            }
            byte[] packet = XMPMetaFactory.serializeToBuffer(meta, new SerializeOptions().setUseCompactFormat(true));
            if (XMP_HEADER.length + packet.length > MAX_SEGMENT_DATA) {
                Timber.w("XMP metadata too large for %s: %s bytes", path, packet.length);
                return false;
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream(jpeg.length + packet.length + 64);
            out.write(jpeg, 0, 2);
            int pos = 2;
            boolean written = false;
            while (pos + 4 <= jpeg.length && (jpeg[pos] & 0xFF) == 0xFF) {
                int marker = jpeg[pos + 1] & 0xFF;
                if (marker == 0xDA || marker == 0xD9) {
                    break;
                }
                int length = ((jpeg[pos + 2] & 0xFF) << 8) | (jpeg[pos + 3] & 0xFF);
                int end = pos + 2 + length;
                if (length < 2 || end > jpeg.length) {
                    break;
                }
                boolean xmp = marker == 0xE1 && length - 2 > XMP_HEADER.length
                        && Arrays.equals(Arrays.copyOfRange(jpeg, pos + 4, pos + 4 + XMP_HEADER.length), XMP_HEADER);
                boolean leading = marker == 0xE0 || (marker == 0xE1 && !xmp);
                if (!leading && !written) {
                    writeSegment(out, packet);
                    written = true;
                }
                if (!xmp) {
                    out.write(jpeg, pos, end - pos);
                }
                pos = end;
            }
            if (!written) {
                writeSegment(out, packet);
            }
            out.write(jpeg, pos, jpeg.length - pos);

            try (OutputStream fileOut = new FileOutputStream(file)) {
                out.writeTo(fileOut);
            }
            return true;
        } catch (IOException | XMPException e) {
            Timber.w(e, "Could not write the metadata of %s", path);
            return false;
        }
    }

    private static void writeSegment(ByteArrayOutputStream out, byte[] packet) {
        int length = 2 + XMP_HEADER.length + packet.length;
        out.write(0xFF);
        out.write(0xE1);
        out.write(length >> 8);
        out.write(length & 0xFF);
        out.write(XMP_HEADER, 0, XMP_HEADER.length);
        out.write(packet, 0, packet.length);
    }
}
