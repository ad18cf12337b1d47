package com.qq.e.comm.util;

/**
 * Stand-in for the platform-1 ad SDK's (com.qq.e) error: a code and a message.
 */
public class AdError {

    /** The code the stand-in answers when a load has no position id, so no ad. */
    public static final int NO_AD = 5004;

    private final int errorCode;

    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /** The no-ad error for an empty position id. */
    public static AdError noAd() {
        return new AdError(NO_AD, "no ad: empty position id");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
