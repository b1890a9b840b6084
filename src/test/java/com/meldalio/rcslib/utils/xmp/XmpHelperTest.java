/*
 * Writes panorama XMP metadata into a minimal JPEG twice through XmpHelper and reads it back with
 * ImageMetadataReader. It then checks the raw bytes: the JFIF segment stays first, the XMP segment
 * follows it and appears once, and the scan data and end marker are untouched.
 */
package com.meldalio.rcslib.utils.xmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adobe.xmp.XMPMeta;
import com.meldalio.rcslib.utils.metadata.ImageMetadataReader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmpHelperTest {

    private static final String GPANO = "http://ns.google.com/photos/1.0/panorama/";

    /** SOI, a JFIF APP0 segment, a scan header, two bytes of picture data and EOI. */
    private static final byte[] JPEG = {
            (byte) 0xFF, (byte) 0xD8,
            (byte) 0xFF, (byte) 0xE0, 0x00, 0x10, 'J', 'F', 'I', 'F', 0x00, 0x01, 0x01, 0x00, 0x00, 0x01, 0x00, 0x01, 0x00, 0x00,
            (byte) 0xFF, (byte) 0xDA, 0x00, 0x08, 0x01, 0x01, 0x00, 0x00, 0x3F, 0x00,
            0x12, 0x34,
            (byte) 0xFF, (byte) 0xD9};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void panoramaMetadataIsWrittenAfterJfifAndReadBack() throws Exception {
        File file = folder.newFile("pano.jpg");
        Files.write(file.toPath(), JPEG);
        // A JPEG with no XMP segment reads back as null, so the later non-null read shows the
        // write took effect.
        assertNull(ImageMetadataReader.read(file.getPath()));

        XMPMeta meta = XmpHelper.createMeta();
        meta.setPropertyInteger(GPANO, "GPano:CroppedAreaLeftPixels", 3000);
        assertTrue(XmpHelper.writeMeta(file.getPath(), meta));
        // Written again with another value, the XMP segment is replaced, not added.
        meta.setPropertyInteger(GPANO, "GPano:CroppedAreaLeftPixels", 1500);
        assertTrue(XmpHelper.writeMeta(file.getPath(), meta));

        XMPMeta read = ImageMetadataReader.read(file.getPath());
        assertEquals(1500, read.getPropertyInteger(GPANO, "GPano:CroppedAreaLeftPixels").intValue());

        byte[] written = Files.readAllBytes(file.toPath());
        // Index 3 is the marker byte of the segment right after SOI, so APP0 must still come
        // first.
        assertEquals((byte) 0xE0, written[3]);
        // SOI takes 2 bytes and the APP0 segment 18 (2 marker bytes plus a length field of 0x10 =
        // 16), so index 21 is the marker byte of the next segment, which must be APP1.
        assertEquals((byte) 0xE1, written[2 + 18 + 1]);
        // ISO-8859-1 maps each byte to one char, so string positions equal byte offsets.
        String text = new String(written, StandardCharsets.ISO_8859_1);
        assertEquals(text.indexOf("http://ns.adobe.com/xap/1.0/"), text.lastIndexOf("http://ns.adobe.com/xap/1.0/"));
        assertTrue(text.endsWith("\u0012\u0034\u00FF\u00D9"));
    }
}
