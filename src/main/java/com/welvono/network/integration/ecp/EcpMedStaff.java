/*
 * Carries one post of an ECP doctor as strings: the staff-fact id, the lpuSection and
 * lpuSectionProfile names, the profile id and the post name.
 */
package com.welvono.network.integration.ecp;

import lombok.Data;

/** One staff entry (post in a department) of an ECP doctor. */
@Data
public class EcpMedStaff {
    private String medStaffFactId;
    private String lpuSectionName;
    private String lpuSectionProfileName;
    private String lpuSectionProfileId;
    private String postName;
}
