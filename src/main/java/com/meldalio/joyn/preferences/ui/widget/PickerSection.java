package com.meldalio.joyn.preferences.ui.widget;

import java.util.List;

/**
 * A titled section holding grid frames, radio options or both. Either list may be null.
 */
public final class PickerSection {
    private List<FrameGridEntry> frameEntries;
    private final int titleRes;
    private List<RadioEntry> radioEntries;

    public PickerSection(int titleRes, List<FrameGridEntry> frameEntries, List<RadioEntry> radioEntries) {
        this.titleRes = titleRes;
        this.frameEntries = frameEntries;
        this.radioEntries = radioEntries;
    }

    // Bits in mask mark which of the lists fall back to null
    public PickerSection(int titleRes, List frameEntries, List radioEntries, int mask) {
        // Example: mask = 6 sets both bits, so both lists become null. Other bits are ignored.
        this(titleRes, (mask & 2) != 0 ? null : frameEntries, (mask & 4) != 0 ? null : radioEntries);
    }

    public final int getTitleRes() {
        return this.titleRes;
    }

    public final List<FrameGridEntry> getFrameEntries() {
        return this.frameEntries;
    }

    public final List<RadioEntry> getRadioEntries() {
        return this.radioEntries;
    }
}
