/*
 * Checked exception for data that fails to parse, with an optional message.
 */
package com.welvono.consultant.network.exceptions;

public class DataParseException extends Exception {

    public DataParseException() {

    }

    public DataParseException(String s) {
        super(s);
    }

}
