/*
 * Checked exception for server failures, carrying a message and an optional int error code.
 */
package com.welvono.consultant.network.exceptions;

public class ServerException extends Exception {

    /**
     * Stays 0 unless passed to the two-argument constructor.
     */
    private int errorCode;

    public ServerException() {

    }

    public ServerException(String s) {
        super(s);
    }

    public ServerException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return errorCode;
    }

}
