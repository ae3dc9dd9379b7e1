/*
 * Unchecked exception that holds only a message, so callers need not declare it and no cause is
 * kept with it.
 */
package com.welvono.common.model.exceptions;

/**
 * Error in the data of an object of the local study database.
 */
public class MioObjectException extends RuntimeException {

    public MioObjectException(String message) {
        super(message);
    }
}
