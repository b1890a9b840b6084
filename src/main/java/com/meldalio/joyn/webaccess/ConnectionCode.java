/*
 * Immutable result value: whether a connection-code request succeeded, plus the code string, both
 * fixed at construction and exposed through getters.
 */
package com.meldalio.joyn.webaccess;

public final class ConnectionCode {

    private final boolean success;
    private final String code;

    public ConnectionCode(boolean success, String code) {
        this.success = success;
        this.code = code;
    }

    public final boolean isSuccess() {
        return success;
    }

    public final String getCode() {
        return code;
    }

}
