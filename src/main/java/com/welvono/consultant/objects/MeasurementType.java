/*
 * Four measurement kinds, with ordinals 0 to 3 in declared order.
 */
package com.welvono.consultant.objects;

public enum MeasurementType {

    STANDARD,
    HOLTER,
    BLOOD_PRESSURE,
    HOLTER_BLOOD_PRESSURE

}
