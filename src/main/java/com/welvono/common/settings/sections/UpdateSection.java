/*
 * Update-check options. By default checking is on, daily, against the global server, with the
 * local CGM server off.
 */
package com.welvono.common.settings.sections;

import lombok.Data;

@Data
public class UpdateSection {
    private boolean updateChecking = true;
    /** Combo index: 0 every start, 1 daily, 2 weekly, 3 monthly. */
    private int updatingFreq = 1;
    /** Updates from the global update server. */
    private boolean serverChecking = true;
    /** Updates from the local CGM server. */
    private boolean cgmServerChecking;
}
