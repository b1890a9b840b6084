package com.meldalio.joyn.preferences.ui.widget;

import java.util.List;

/**
 * A titled section holding grid frames, radio options or both. Either list may be null.
 */
public final class PickerSection {
    private List<FrameGridEntry> frameEntries;
    private final int titleRes;
    private List<RadioEntry> radioEntries;

    public PickerSection(int i, List<FrameGridEntry> list, List<RadioEntry> list2) {
        this.titleRes = i;
        this.frameEntries = list;
        this.radioEntries = list2;
    }

    // Bits in i2 mark which of the lists fall back to null
    public PickerSection(int i, List list, List list2, int i2) {
        // Example: i2 = 6 sets both bits, so both lists become null. Other bits are ignored.
        this(i, (i2 & 2) != 0 ? null : list, (i2 & 4) != 0 ? null : list2);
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
