/*
 * Directory fields of an expert; Expert extends it, so a list entry can stand where a record is
 * expected.
 */
package com.welvono.network.cgm.model;

import lombok.Getter;
import lombok.Setter;

/** An expert of the server's directory as its details answer describes it. */
@Getter
@Setter
public class ExpertRecord {
    private String id;
    private String name;
    private String zone;
    private String description;
    private String phoneNumber;
}
