package com.meldalio.rcslib.utils.metadata;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import timber.log.Timber;

/**
 * Reads the XMP metadata of a JPEG picture: the APP1 segment that starts with the XMP namespace.
 */
public final class ImageMetadataReader {

    private static final byte[] XMP_HEADER = "http://ns.adobe.com/xap/1.0/\0".getBytes(StandardCharsets.US_ASCII);

    private static final int MARKER_SOI = 0xD8;
    private static final int MARKER_SOS = 0xDA;
    private static final int MARKER_EOI = 0xD9;
    private static final int MARKER_APP1 = 0xE1;

    private ImageMetadataReader() {
    }

    /**
     * @return the picture's XMP metadata, or null when it has none, is no JPEG or can't be read
     */
    public static XMPMeta read(String path) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            if (in.readUnsignedByte() != 0xFF || in.readUnsignedByte() != MARKER_SOI) {
                return null;
            }
            while (true) {
                int marker = in.readUnsignedByte();
                if (marker != 0xFF) {
                    return null;
                }
                // Markers may be padded with extra 0xFF bytes.
                do {
                    marker = in.readUnsignedByte();
                } while (marker == 0xFF);
                if (marker == MARKER_SOS || marker == MARKER_EOI) {
                    // The metadata segments all come before the picture data.
                    return null;
                }
                int length = in.readUnsignedShort() - 2;
                if (length < 0) {
                    return null;
                }
                byte[] segment = new byte[length];
                in.readFully(segment);
                if (marker == MARKER_APP1 && length > XMP_HEADER.length
                        && Arrays.equals(Arrays.copyOf(segment, XMP_HEADER.length), XMP_HEADER)) {
                    return XMPMetaFactory.parseFromBuffer(Arrays.copyOfRange(segment, XMP_HEADER.length, length));
                }
            }
        } catch (EOFException e) {
            return null;
        } catch (IOException | XMPException e) {
            Timber.i(e, "Could not read the metadata of %s", path);
            return null;
        }
    }
}
