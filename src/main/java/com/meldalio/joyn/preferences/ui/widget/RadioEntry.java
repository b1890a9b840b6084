/*
 * Immutable pairing of a label resource with an arbitrary non-null data object, compared by value:
 * two entries are equal when their labels match and their data objects are equal.
 */
package com.meldalio.joyn.preferences.ui.widget;

import kotlin.jvm.internal.Intrinsics;

public final class RadioEntry {
    private final Object data;
    private final int labelRes;

    public RadioEntry(int labelRes, Object data) {
        // Null data throws at construction, so the stored data is never null afterwards.
        Intrinsics.checkParameterIsNotNull(data, "data");
        this.labelRes = labelRes;
        this.data = data;
    }

    public final int getLabelRes() {
        return this.labelRes;
    }

    public final Object getData() {
        return this.data;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof RadioEntry) {
                RadioEntry radioEntry = (RadioEntry) obj;
                if (this.labelRes == radioEntry.labelRes && Intrinsics.areEqual(this.data, radioEntry.data)) {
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
        // For example, labelRes 2 and a data hash of 5 give 2*31+5 = 67; the null branch would
        // contribute 0 for the data part.
        int i = this.labelRes * 31;
        Object obj = this.data;
        return i + (obj != null ? obj.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "RadioEntry(labelRes=" + this.labelRes + ", data=" + this.data + ")";
    }
}
