/*
 * Serves both as the Jackson target of Ecp's lookup and as a stored entry; Lombok generates
 * accessors, equals and hashCode over all fields.
 */
package com.welvono.network.integration.ecp;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A doctor of the ECP (the regional MIS): as the ECP answers a lookup, and as res/ecpdoctors.json
 * keeps it with the CGM server it belongs to and a number unique in that file.
 */
@Data
public class EcpDoctor {
    private String serverId;
    private int number;
    private String lastName;
    private String firstName;
    private String patronymic;
    private String snils;
    private String personId;
    /**
     * Starts empty, so a doctor whose JSON lacks the staff list still has a list to iterate.
     */
    private List<EcpMedStaff> medStaffList = new ArrayList<>();
}
