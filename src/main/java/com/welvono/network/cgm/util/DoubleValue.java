/*
 * Converts the protocol's floating-point date into a java.util.Date in the default time zone.
 */
package com.welvono.network.cgm.util;

import java.util.Calendar;
import java.util.Date;

/** An 8-byte date of the protocol: days since 1899-12-30, the fraction being the time of day (local time). */
public class DoubleValue {
    private final double value;

    public DoubleValue(double value) {
        this.value = value;
    }

    public Date toDate() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so the base is midnight of 1899-12-30.
        calendar.clear();
        calendar.set(1899, Calendar.DECEMBER, 30);
        int days = (int) value;
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // Whole days come from truncating toward zero and the time from the absolute remainder.
        // For example, 45000.25 gives 45000 days plus 0.25 × 86400000 = 21600000 ms (06:00), and
        // -1.5 gives 1899-12-29 at 12:00.
        calendar.add(Calendar.MILLISECOND, (int) Math.round(Math.abs(value - days) * 86400000d));
        return calendar.getTime();
    }
}
