/*
 * Immutable value holding three ints, a frame resource, a frame id and a subtitle resource, with
 * equality, hashing and a string form all based on those three fields.
 */
package com.meldalio.joyn.preferences.ui.widget;

public final class FrameGridEntry {
    private final int frameId;
    private final int frameRes;
    private final int subtitle;

    /**
     * The two-argument form sets subtitle to 0.
     */
    public FrameGridEntry(int frameRes, int frameId) {
        this(frameRes, frameId, 0);
    }

    public FrameGridEntry(int frameRes, int frameId, int subtitle) {
        this.frameRes = frameRes;
        this.frameId = frameId;
        this.subtitle = subtitle;
    }

    public final int getFrameRes() {
        return this.frameRes;
    }

    public final int getFrameId() {
        return this.frameId;
    }

    public final int getSubtitle() {
        return this.subtitle;
    }

    @Override
    public final boolean equals(Object obj) {
        // The same reference returns true at once; null or any other type returns false.
        if (this != obj) {
            if (obj instanceof FrameGridEntry) {
                FrameGridEntry frameGridEntry = (FrameGridEntry) obj;
                if (this.frameRes == frameGridEntry.frameRes && this.frameId == frameGridEntry.frameId && this.subtitle == frameGridEntry.subtitle) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields with multiplier 31; for example frameRes 1, frameId 2 and subtitle 3
        // give (1*31+2)*31+3 = 1026. Large values wrap on overflow, which still yields a usable
        // hash.
        return (((this.frameRes * 31) + this.frameId) * 31) + this.subtitle;
    }

    @Override
    public final String toString() {
        return "FrameGridEntry(frameRes=" + this.frameRes + ", frameId=" + this.frameId + ", subtitle=" + this.subtitle + ")";
    }
}
