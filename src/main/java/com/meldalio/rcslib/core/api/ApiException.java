/*
 * Checked exception holding only a detail message, base for API failures.
 */
package com.meldalio.rcslib.core.api;

public class ApiException extends Exception {
    public ApiException(String detailMessage) {
        super(detailMessage);
    }
}
