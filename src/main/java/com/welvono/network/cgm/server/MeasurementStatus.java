/*
 * Lombok data holder for what getMeasurementStatus returns: date, patient id, message, conclusion
 * and properties text.
 */
package com.welvono.network.cgm.server;

import java.util.Date;

import lombok.Data;

/** A study's state on the server (command 34). */
@Data
public class MeasurementStatus {
    private Date date;
    private int patientId;
    private String message;
    private String conclusion;
    private String properties;
}
