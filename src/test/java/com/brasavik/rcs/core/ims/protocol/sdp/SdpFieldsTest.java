/*
 * Parses an SDP media line through the Field and Media helpers, checks port and formats, composes
 * it back to the same text, and checks that a field with an empty value is invalid.
 */
package com.brasavik.rcs.core.ims.protocol.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Field;
import com.brasavik.rcs.core.ims.protocol.sdp.lib.fields.Media;
import java.util.Arrays;
import org.junit.Test;

public class SdpFieldsTest {
    @Test
    public void mediaLineParsesAndComposesBack() {
        String line = "m=audio 49170 RTP/AVP 0 8 97";
        assertEquals("m", Field.Companion.getType(line));
        Media media = Media.Companion.parse(Field.Companion.getValue(line));
        assertEquals(49170, media.getPort());
        assertEquals(Arrays.asList(0, 8, 97), media.getFmtps());
        assertEquals(line, media.toSdp());
        assertFalse(Field.Companion.isValid("v="));
    }
}
