/*
 * Wraps one title string, stored as given, null included.
 */
package com.meldalio.rcslib.core.transfer;

public final class TitleHolder {

    public final String title;

    public TitleHolder(String title) {
        this.title = title;
    }

}
