/*
 * Wraps one name string, stored as given with no checks.
 */
package com.meldalio.rcslib.core.transfer;

public final class NameHolder {

    public final String name;

    public NameHolder(String name) {
        this.name = name;
    }
}
