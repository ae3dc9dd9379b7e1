/*
 * Checked exception thrown by writes when free space is under the normal limit but not critical.
 */
package com.welvono.model.exceptions;

/**
 * The disk of the local study database has too little free space left for writing.
 */
public class NotEnoughFreeSpaceException extends Exception {

    public NotEnoughFreeSpaceException(String message) {
        super(message);
    }
}
