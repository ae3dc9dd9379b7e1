/*
 * Lombok data holder, whose equals and hashCode cover all five fields.
 */
package com.welvono.network.cgm.model;

import java.util.Date;

import lombok.Data;

/** A patient record of the server. */
@Data
public class Patient {
    private String id;
    private String name;
    private Date birthDate;
    private String gender;
    private String address;
}
