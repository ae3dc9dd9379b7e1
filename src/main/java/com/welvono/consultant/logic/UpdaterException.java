/*
 * Checked exception that carries only an optional message.
 */
package com.welvono.consultant.logic;

public class UpdaterException extends Exception {
    public UpdaterException() {
        super();
    }

    public UpdaterException(String message) {
        super(message);
    }
}
