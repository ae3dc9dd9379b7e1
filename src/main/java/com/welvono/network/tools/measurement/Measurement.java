/*
 * Holds one sent study's server id and its latest status text and code. update records a new id
 * together with a status, while setStatus changes only the status.
 */
package com.welvono.network.tools.measurement;

import lombok.Getter;
import lombok.Setter;

/** A study a device sends, with the id the server gave it and its latest status. */
@Getter
@Setter
public class Measurement {
    private long measurementId;
    private String status;
    private int statusCode;
    private String expertId;

    /**
     * For example, update(42, text, 3) sets the id to 42 and the status to the given text with
     * code 3 in one call.
     */
    public void update(long measurementId, String status, int statusCode) {
        this.measurementId = measurementId;
        setStatus(status, statusCode);
    }

    public void setStatus(String status, int statusCode) {
        this.status = status;
        this.statusCode = statusCode;
    }
}
