/*
 * Checked exception thrown by writes when free disk space is under the critical limit, so nothing
 * is stored.
 */
package com.welvono.model.exceptions;

/**
 * The disk of the local study database is almost full: nothing may be written to it.
 */
public class CriticalFreeSpaceException extends Exception {

    public CriticalFreeSpaceException(String message) {
        super(message);
    }
}
