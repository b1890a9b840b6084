/*
 * Parses a raw 200 OK to OPTIONS and turns its Contact feature tags into Capabilities with
 * CapabilityUtils.extractCapabilities.
 */
package com.brasavik.rcs.core.ims.service.capability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brasavik.rcs.core.ims.network.sip.FeatureTags;
import com.brasavik.rcs.core.ims.protocol.sip.SipInterface;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The answer of a contact to OPTIONS turns into its capabilities
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CapabilityOptionsTest {

    @Test
    public void optionsAnswerTurnsIntoCapabilities() throws Exception {
        // The Contact carries the IM tag and a quoted, comma-separated IARI list. The list holds
        // the HTTP file-transfer IARI and an extension IARI ending in game. The Contact also
        // carries the MMTEL ICSI.
        SipResponse answer = new SipResponse(SipInterface.MESSAGE_FACTORY.createResponse("SIP/2.0 200 OK\r\n"
                + "Via: SIP/2.0/UDP 127.0.0.1:5070;branch=z9hG4bK1\r\nCall-ID: c1@127.0.0.1\r\nCSeq: 1 OPTIONS\r\n"
                + "From: <sip:+4915100000000@ims.test>;tag=a\r\nTo: <tel:+4915112345678>;tag=b\r\n"
                + "Contact: <sip:+4915112345678@127.0.0.1:5999>;+g.oma.sip-im;+g.3gpp.iari-ref=\""
                + FeatureTags.IARI_FT_HTTP + "," + FeatureTags.IARI_EXTENSION_PREFIX + "game\";+g.3gpp.icsi-ref=\""
                + FeatureTags.ICSI_MMTEL + "\"\r\nContent-Length: 0\r\n\r\n"));

        Capabilities capabilities = CapabilityUtils.extractCapabilities(answer);

        assertTrue(capabilities.isImSessionSupported());
        assertTrue(capabilities.isFileTransferHttpSupported());
        assertTrue(capabilities.isIPVoiceCallSupported());
        // mmtel without the video tag is a voice call only; the IARI list is split per value
        assertFalse(capabilities.isIPVideoCallSupported());
        // Plain file transfer comes out false, with only the HTTP variant's IARI listed.
        assertFalse(capabilities.isFileTransferSupported());
        // The extension name comes back with the extension prefix stripped.
        assertEquals("game", capabilities.getSupportedExtensions().get(0));
        assertTrue(capabilities.isAnyRCSServiceSupported());
    }
}
