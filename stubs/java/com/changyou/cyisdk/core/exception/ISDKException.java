/*
 * Stand-in for the platform SDK's error: a code and a message.
 */
package com.changyou.cyisdk.core.exception;

public class ISDKException extends Exception {
    private final int errCode;

    public ISDKException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
