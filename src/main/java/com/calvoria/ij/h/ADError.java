package com.calvoria.ij.h;

/**
 * 广告错误：错误码和错误信息.
 */
public class ADError {
    private final int errorCode;
    private final String errorMsg;

    /**
     * The native adapters use code -1 when the activity or container is missing.
     */
    public ADError(int errorCode, String errorMsg) {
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
