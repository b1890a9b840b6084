package com.meldalio.joyn.webaccess;

/**
 * Immutable result of a web access login with a scanned QR code: whether it succeeded and, when it
 * failed, the error code and reason.
 */
public final class WebLoginWithQrCodeResult {

    private final boolean success;
    private final int code;
    private final String reason;

    public WebLoginWithQrCodeResult(boolean success, int code, String reason) {
        this.success = success;
        this.code = code;
        this.reason = reason;
    }

    public final boolean isSuccess() {
        return success;
    }

    public final int getCode() {
        return code;
    }

    public final String getReason() {
        return reason;
    }
}
