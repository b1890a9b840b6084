/*
 * Packetizes H.264 access units into RTP packets with H264MediaPacketizer and feeds them to
 * H264MediaDepacketizer. The tests check fragmentation, markers, the orientation extension and
 * recovery after a lost fragment. The helpers build NAL units and join them with start codes. They
 * also turn each packet into the sample a receiver would hand to the depacketizer, with a sequence
 * number the caller chooses.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brasavik.rcs.core.ims.protocol.rtp.media.video.CameraOptions;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.Orientation;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoOrientation;

import java.io.ByteArrayOutputStream;

import local.rtp.packet.RtpPacket2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class H264PacketizationTest {
    private static final byte[] SPS = {0x67, 0x42, (byte) 0x80, 0x0d, (byte) 0x96, 0x54, 0x0b, 0x04, (byte) 0xa2};
    private static final byte[] PPS = {0x68, (byte) 0xce, 0x3c, (byte) 0x80};

    /**
     * Slice with a fixed first byte; every later byte is between 1 and 250, so no zero byte and no
     * start code can appear inside it.
     */
    private static byte[] idr(int size) {
        byte[] idr = new byte[size];
        idr[0] = 0x65;
        for (int i = 1; i < size; i++) {
            idr[i] = (byte) (1 + i % 250);
        }
        return idr;
    }

    /**
     * Prefixes each unit with the four-byte start code 0, 0, 0, 1 and concatenates them.
     */
    private static byte[] accessUnit(byte[]... units) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] unit : units) {
            out.write(0);
            out.write(0);
            out.write(0);
            out.write(1);
            out.write(unit, 0, unit.length);
        }
        return out.toByteArray();
    }

    /**
     * Reads the orientation from the second extension byte when the extension has at least two
     * bytes and otherwise leaves it null. The caller supplies the sequence number, so tests can
     * leave gaps.
     */
    private static H264CodedSample received(RtpPacket2 packet, int sequence) {
        byte[] extension = packet.getExtensionData();
        VideoOrientation orientation = extension != null && extension.length > 1 ? VideoOrientation.parse(extension[1]) : null;
        return new H264CodedSample(packet.getDataAsArray(), packet.getTimestamp(), sequence, orientation);
    }

    @Test
    public void accessUnitIsPacketizedAndDepacketizedWhole() {
        byte[] idr = idr(3000);
        VideoOrientation orientation = new VideoOrientation(CameraOptions.BACK, Orientation.ROTATE_90_CW);
        H264Sample sample = new H264Sample(accessUnit(SPS, PPS, idr), NalUnitType.CODE_SLICE_IDR_PICTURE, 6000L, orientation);

        RtpPacket2[] packets = new H264MediaPacketizer().process(sample);

        // SPS and PPS alone, the IDR slice in three FU-A fragments
        assertEquals(5, packets.length);
        for (int i = 0; i < packets.length; i++) {
            assertEquals(6000L, packets[i].getTimestamp());
            // Only the last packet of the access unit carries the marker bit.
            assertEquals(i == packets.length - 1, packets[i].getMarker());
            assertTrue(packets[i].getDataAsArray().length <= H264MediaPacketizer.MAX_PAYLOAD_SIZE);
        }
        // Low five bits of the first payload byte: packet 2, right after SPS and PPS, is the first
        // fragment of the IDR slice.
        assertEquals(28, packets[2].getDataAsArray()[0] & 0x1F);
        // The orientation extension rides on the last packet.
        assertArrayEquals(orientation.toByteArray(), packets[4].getExtensionData());

        H264MediaDepacketizer depacketizer = new H264MediaDepacketizer();
        for (int i = 0; i < packets.length; i++) {
            depacketizer.depacketize(received(packets[i], i));
        }
        // Three samples come out, one per NAL unit and in order; a fourth call returns null.
        H264CodedSample sps = (H264CodedSample) depacketizer.getNextSample();
        H264CodedSample pps = (H264CodedSample) depacketizer.getNextSample();
        H264CodedSample slice = (H264CodedSample) depacketizer.getNextSample();
        assertNull(depacketizer.getNextSample());
        assertArrayEquals(SPS, sps.data);
        assertEquals(NalUnitType.SEQUENCE_PARAMETER_SET, sps.nalType);
        assertArrayEquals(PPS, pps.data);
        assertArrayEquals(idr, slice.data);
        assertEquals(NalUnitType.CODE_SLICE_IDR_PICTURE, slice.nalType);
        assertEquals(6000L, slice.timestamp);
        assertEquals(Orientation.ROTATE_90_CW, slice.videoOrientation.getOrientation());
    }

    @Test
    public void unitWithALostFragmentIsDropped() {
        byte[] idr = idr(3000);
        // first is a bare slice without a start code, second is the same slice inside an access
        // unit; first splits into three packets.
        RtpPacket2[] first = new H264MediaPacketizer().process(new H264Sample(idr, NalUnitType.CODE_SLICE_IDR_PICTURE, 0L, null));
        RtpPacket2[] second = new H264MediaPacketizer().process(new H264Sample(accessUnit(idr), NalUnitType.CODE_SLICE_IDR_PICTURE, 3000L, null));
        assertEquals(3, first.length);
        assertFalse(first[0].getMarker());

        H264MediaDepacketizer depacketizer = new H264MediaDepacketizer();
        // Sequence 1 is skipped, so the middle fragment is lost and no sample comes out.
        depacketizer.depacketize(received(first[0], 0));
        depacketizer.depacketize(received(first[2], 2));
        assertNull(depacketizer.getNextSample());
        // The second unit continues at sequence 3. Exactly one slice with timestamp 3000 comes
        // out, so nothing of the broken unit is mixed in.
        for (int i = 0; i < second.length; i++) {
            depacketizer.depacketize(received(second[i], 3 + i));
        }
        H264CodedSample slice = (H264CodedSample) depacketizer.getNextSample();
        assertArrayEquals(idr, slice.data);
        assertEquals(3000L, slice.timestamp);
        assertNull(depacketizer.getNextSample());
    }
}
