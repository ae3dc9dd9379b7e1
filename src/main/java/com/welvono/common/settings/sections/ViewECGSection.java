/*
 * Viewer options. A fresh instance selects index 2 for grid and scale and 3 for speed, with
 * antialiasing on and the classifier off.
 */
package com.welvono.common.settings.sections;

import lombok.Data;

/** ECG viewer settings; grid, scale, speed and rrhr are indexes of the settings window's controls. */
@Data
public class ViewECGSection {
    private int grid = 2;
    private int scale = 2;
    private int speed = 3;
    private int rrhr;
    private boolean useLastViewSettings;
    private boolean antialias = true;
    private boolean rememberDecisionDialogPosition;
    private boolean useClassifier;
}
