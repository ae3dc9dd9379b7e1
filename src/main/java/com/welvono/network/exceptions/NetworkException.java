/*
 * Base of the CGM network errors; getCode tells a server's answer apart from local failures, since
 * the message-only and cause constructors fix the code at 0.
 */
package com.welvono.network.exceptions;

/** A failed exchange with a CGM server; code is the server's negative answer when there was one. */
public class NetworkException extends Exception {
    private final int code;

    public NetworkException(String message) {
        this(message, 0);
    }

    public NetworkException(String message, int code) {
        super(message);
        this.code = code;
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
        // Keeps the underlying exception as the cause; no server answer exists, so the code is 0.
        this.code = 0;
    }

    public int getCode() {
        return code;
    }
}
