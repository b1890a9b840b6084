/*
 * Models the video-orientation RTP header extension: the camera, the rotation, a split-screen flag
 * and the extension ID. The first three are packed into and parsed from a single byte. toByteArray
 * wraps that byte in a four-byte extension element, and equals and hashCode compare all four
 * fields.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media.video;

import com.brasavik.rcs.core.ims.protocol.rtp.RtpExtensionHeader;

public class VideoOrientation implements RtpExtensionHeader {

    /**
     * Default extension ID of 9, used by the shorter constructors and by parse.
     */
    private int headerId = 9;
    private CameraOptions camera;
    private Orientation orientation;
    private boolean isSplitScreen = false;

    public VideoOrientation(int headerId, CameraOptions cameraOption, Orientation orientation, boolean splitScreen) {
        this.headerId = headerId;
        this.camera = cameraOption;
        this.orientation = orientation;
        this.isSplitScreen = splitScreen;
    }

    public VideoOrientation(CameraOptions cameraOption, Orientation orientation) {
        this(9, cameraOption, orientation, false);
    }

    public VideoOrientation(CameraOptions cameraOption, Orientation orientation, boolean splitScreen) {
        this(9, cameraOption, orientation, splitScreen);
    }

    /**
     * Packs the camera (bit 3), the rotation (bits 0-2) and the split-screen flag (bit 7) into one byte.
     */
    public byte getVideoOrientation() {
        return (byte) ((getCamera().getValue() << 3) | (getOrientation().getValue()) | ((isSplitScreen() ? 1 : 0) << 7));
    }

    public static VideoOrientation parse(byte value) {
        // Inverse of getVideoOrientation: for 0x8B (1000 1011) the rotation bits give 3, bit 3
        // gives camera 1, and bit 7 sets split screen; the ID is always the default 9.
        Orientation orientationOptions = Orientation.convert(value & 0x07);
        CameraOptions cameraOptions = CameraOptions.convert((value & 0x08) >>> 3);
        return new VideoOrientation(cameraOptions, orientationOptions, ((value & 0x80) >>> 7) == 1);
    }

    public CameraOptions getCamera() {
        return camera;
    }

    public void setCamera(CameraOptions camera) {
        this.camera = camera;
    }

    public boolean isSplitScreen() {
        return isSplitScreen;
    }

    public void setSplitScreen(boolean isSplitScreen) {
        this.isSplitScreen = isSplitScreen;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    @Override
    public int getHeaderId() {
        return headerId;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }

    public byte[] toByteArray() {
        // One-byte header form: the ID fills the upper nibble and the zero lower nibble means one
        // data byte, so ID 9 gives 0x90, and two zero bytes pad the element to four bytes. Only
        // the low four bits of the ID survive the byte cast.
        return new byte[]{(byte) ((getHeaderId() & 0xFF) << 4), getVideoOrientation(), 0, 0};
    }

    @Override
    public String toString() {
        return "VideoOrientation{" +
                "headerId=" + headerId +
                ", camera=" + camera +
                ", orientation=" + orientation +
                ", isSplitScreen=" + isSplitScreen +
                '}';
    }

    @Override
    public VideoOrientation clone() {
        return new VideoOrientation(headerId, camera, orientation, isSplitScreen);

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoOrientation that = (VideoOrientation) o;

        if (headerId != that.headerId) return false;
        if (camera != that.camera) return false;
        if (isSplitScreen != that.isSplitScreen) return false;
        return orientation == that.orientation;

    }

    @Override
    public int hashCode() {
        int result = headerId;
        // Camera and orientation must be non-null here.
        result = 31 * result + camera.hashCode();
        result = 31 * result + orientation.hashCode();
        result = 31 * result + (isSplitScreen ? 1 : 0);
        return result;
    }
}
