/*
 * Theme and two switches of the miscellaneous settings; all start at zero or false.
 */
package com.welvono.common.settings.sections;

import lombok.Data;

@Data
public class OthersSection {
    /** 0 light, 1 dark. */
    private int theme;
    private boolean rohmineDb;
    private boolean debugMode;
}
