/*
 * Holds a date and time as seven separate ints and renders them as day.month.year
 * hour:minute:second with zero-padded fields; the millisecond field is kept but not printed.
 */
package com.welvono.consultant.time;

/** A local date and time written into device.info as dd.MM.yyyy HH:mm:ss. */
public class DeviceDateTime {
    private final int year;
    private final int month;
    private final int day;
    private final int hour;
    private final int minute;
    private final int second;
    private final int millisecond;

    public DeviceDateTime(int year, int month, int day, int hour, int minute, int second, int millisecond) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.millisecond = millisecond;
    }

    public String format() {
        // Example: day 5, month 3, hour 7 print as 05, 03 and 07; a year below 1000 is padded to
        // four digits, and a value wider than its pad prints in full.
        return String.format("%02d.%02d.%04d %02d:%02d:%02d", day, month, year, hour, minute, second);
    }
}
