/*
 * Parses a 3.0 card and a 2.1 card from one stream and checks the name, preferred phone and photo
 * VCardReader builds for each.
 */
package com.meldalio.rcslib.utils.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldalio.rcslib.utils.vcard.model.Photo;
import com.meldalio.rcslib.utils.vcard.model.Telephone;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VCardReaderTest {

    /**
     * Lines end in CRLF; the line that starts with a space continues the PHOTO line above it,
     * which is why the photo data read is AAAABBBB.
     */
    private static final String CARDS = "BEGIN:VCARD\r\n"
            + "VERSION:3.0\r\n"
            + "N:Doe;John;;Dr.;\r\n"
            + "TEL;TYPE=HOME:+49301234\r\n"
            + "TEL;TYPE=CELL,PREF:+491701234567\r\n"
            + "PHOTO;ENCODING=b;TYPE=JPEG:AAAA\r\n"
            + " BBBB\r\n"
            + "END:VCARD\r\n"
            + "BEGIN:VCARD\r\n"
            + "VERSION:2.1\r\n"
            + "N;ENCODING=QUOTED-PRINTABLE:M=C3=BCller;J=C3=B6rg\r\n"
            + "TEL;CELL:0171555\r\n"
            + "END:VCARD\r\n";

    @Test
    public void cardsGiveNamesPreferredPhoneAndFoldedPhoto() {
        List<VCard> cards = VCardReader.parse(new ByteArrayInputStream(CARDS.getBytes(StandardCharsets.UTF_8)));
        assertEquals(2, cards.size());

        VCard first = cards.get(0);
        // The N parts are family, given, additional, prefix and suffix, and the display name puts
        // prefix, given and family in that order.
        assertEquals("Dr. John Doe", first.getName().getDisplayName());
        // Of the two TEL lines only the second carries PREF, so it is the one returned.
        Telephone preferred = first.getPhones().getPreferred();
        assertTrue(preferred.isPreferred());
        assertEquals("+491701234567", preferred.getNumber());
        assertEquals("Cell", preferred.getLabel());
        assertEquals(Photo.VCardPhotoEncoding.BASE64, first.getPhoto().getEncoding());
        assertEquals("AAAABBBB", first.getPhoto().getData());

        // Quoted-printable name parts, and no preferred phone: the first one stands in.
        VCard second = cards.get(1);
        assertEquals("Jörg Müller", second.getName().getDisplayName());
        // The second card's only phone has no PREF, and the bare 2.1-style CELL parameter still
        // gives the label Cell.
        assertEquals("0171555", second.getPhones().getPreferred().getNumber());
        assertEquals("Cell", second.getPhones().getPreferred().getLabel());
    }
}
