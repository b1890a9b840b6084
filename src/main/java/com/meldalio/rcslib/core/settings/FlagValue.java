/*
 * Int value with an empty marker. The no-argument constructor sets empty to true and leaves value
 * at 0.
 */
package com.meldalio.rcslib.core.settings;

public class FlagValue {
    public FlagValue() {
        this.empty = true;
    }
    public FlagValue(int value) {
        this.empty = false;
        this.value = value;
    }

    public boolean empty;
    public int value;
}
