/*
 * A NetworkException whose code is always -5, so callers can catch it by type or test getCode().
 */
package com.welvono.network.exceptions;

/** The server does not know the expert asked for (answer -5). */
public class ExpertNotFoundException extends NetworkException {
    public ExpertNotFoundException(String message) {
        super(message, -5);
    }
}
