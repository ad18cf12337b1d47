package com.ij.f.d.ad;

/**
 * Stand-in for the platform-4 ad SDK's error: a code and a message.
 */
public class FADError {
    /** Code of the answer to a request with an empty position id (no ad). */
    static final int NO_AD = 5004;

    private final int errorCode;
    private final String errorMsg;

    FADError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
