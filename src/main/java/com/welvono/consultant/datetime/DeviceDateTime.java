/*
 * Turns a double time stamp into the inherited date and time fields by reading them back from a
 * Calendar set in the default time zone.
 */
package com.welvono.consultant.datetime;

import java.util.Calendar;

import com.welvono.network.cgm.util.DoubleValue;

/** A device time stamp stored as a TDateTime double (days since 1899-12-30). */
public class DeviceDateTime extends UidTimestampFields {

    public void fromDouble(double value) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new DoubleValue(value).toDate());
        year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so adding 1 stores January as 1.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }
}
