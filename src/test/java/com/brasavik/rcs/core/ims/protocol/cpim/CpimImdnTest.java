/*
 * Builds CPIM messages with CpimUtils and parses them back. It checks the headers, the IMDN
 * request, a non-ASCII body and the status carried in a delivery report.
 */
package com.brasavik.rcs.core.ims.protocol.cpim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brasavik.rcs.core.ims.protocol.imdn.ImdnDocument;
import com.brasavik.rcs.core.ims.protocol.imdn.ImdnUtils;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CpimImdnTest {

    @Test
    public void messageWithImdnRequestIsParsedBack() throws Exception {
        // The last argument true yields the disposition header checked below, and the body has
        // non-ASCII letters to exercise UTF-8 handling.
        String cpim = CpimUtils.buildCpimMessageWithImdn("sip:+4911@example.net", "sip:+4922@example.net",
                "msg-1", "Grüße", "text/plain", true);

        // Parsed from the UTF-8 bytes, so the body must come back equal to the original string.
        CpimMessage message = new CpimParser(cpim.getBytes(StandardCharsets.UTF_8)).getCpimMessage();

        // The sender URI comes back wrapped in angle brackets.
        assertEquals("<sip:+4911@example.net>", message.getHeader("From"));
        assertEquals("msg-1", message.getHeader(CpimMessage.HEADER_MSG_ID));
        assertEquals("positive-delivery, display", message.getHeader(CpimMessage.HEADER_DISPOSITION_NOTIF));
        assertTrue(message.getContentType().startsWith("text/plain"));
        assertEquals("Grüße", message.getMessageContent());
    }

    @Test
    public void deliveryReportIsParsedToItsStatus() throws Exception {
        // Both addresses are the anonymous URI and the third argument is null; the payload is an
        // IMDN delivery report with status displayed for msg-1.
        String report = CpimUtils.buildCpimDeliveryReport("sip:anonymous@anonymous.invalid",
                "sip:anonymous@anonymous.invalid", null, ImdnUtils.buildDeliveryReport("msg-1", "displayed"));

        ImdnDocument imdn = CpimUtils.parseCpimDeliveryReport(report);

        assertEquals("msg-1", imdn.getMsgId());
        assertEquals(ImdnDocument.DELIVERY_STATUS_DISPLAYED, imdn.getStatus());
        assertEquals(ImdnDocument.DISPLAY_NOTIFICATION, imdn.getNotificationType());
        // A CPIM message that carries no report gives no document
        assertNull(CpimUtils.parseCpimDeliveryReport(CpimUtils.buildCpimMessage("sip:a@b", null, "hi", "text/plain")));
    }
}
