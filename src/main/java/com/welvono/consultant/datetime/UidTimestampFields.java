/*
 * Public integer time stamp parts; DeviceDateTime fills them from a double.
 */
package com.welvono.consultant.datetime;

/** The date and time parts of a study time stamp (uid.dta). */
public class UidTimestampFields {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
}
