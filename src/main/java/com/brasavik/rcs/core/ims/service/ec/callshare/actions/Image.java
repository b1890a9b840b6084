package com.brasavik.rcs.core.ims.service.ec.callshare.actions;

/**
 * A background image of a shared sketch, sent Base64 encoded.
 */
public class Image extends Action {
    private final byte[] bytes;

    public Image(byte[] bytes) {
        super(Action.Type.Image);
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public String toString() {
        return "Action [type=" + getType() + "; size=" + (bytes != null ? bytes.length : 0) + "]";
    }
}
