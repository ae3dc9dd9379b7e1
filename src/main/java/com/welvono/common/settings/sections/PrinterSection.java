/*
 * Print options with their defaults. A fresh instance prints at 100 percent with a speed of 25 and
 * an additional speed of 50, uses grid type 2 and prints recommendations.
 */
package com.welvono.common.settings.sections;

import lombok.Data;

/** Printing settings: scale in percent (25..400), speeds in mm/s, the rest combo indexes. */
@Data
public class PrinterSection {
    private int printer;
    private boolean printRecommendations = true;
    private boolean printDynamic;
    private boolean doctorSignature;
    private boolean printMedAddressInGridHeader;
    private boolean albumPageOrientation;
    private boolean ecgFilter;
    /**
     * The text printed for the doctor's signature unless the user changes it.
     */
    private String signatureText = "подпись врача";
    private int scale = 100;
    private float speed = 25;
    private float additionalSpeed = 50;
    private int rrhr;
    private int gridType = 2;
    private int decision;
}
