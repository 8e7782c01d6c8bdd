package com.belsavik.util;

import java.util.Calendar;

/**
 * Utility methods to pack dates into shorts
 */

public class DateUtils {

    /** Packs a calendar date, treats 2000 as year 0 for year field of date */
    public static final short packDate(Calendar calendar) {
        // Logging does not stop the method, so a null calendar still reaches calendar.get and
        // throws a NullPointerException.
        if (calendar == null) {
            System.err.println("DateUtils.packDate() ERROR - Attempt to pack a null date!");
        }

        final int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH starts at 0 for January, which matches the 0 to 11 range packFields
        // checks.
        final int month = calendar.get(Calendar.MONTH);
        final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        return packDateFullYear(year, month, dayOfMonth);
    }

    /*
     * Packs components of a date into a short, assumes you are passing in
     * values with the year adjusted such that 2000 represents 0
     */
    public static short packFields(final int year, final int month, final int date) {
        /*
         * Due to the way the dates are packed if fields are larger than the sizes then
         * 2 dates may occupy the same value when packed when they shouldnt
         */
        if (year < 0 || year > 99) {
            // Out-of-range fields are only logged. They are still packed and returned.
            System.err.println("DateUtils.packDate() Attempt to pack date with invalid year: " + year + " ");
        }
        if (month < 0 || month > 11) {
            System.err.println("DateUtils.packDate() Attempt to pack date with invalid month: " + month + " ");
        }
        if (date < 0 || date > 31) {
            System.err.println("DateUtils.packDate() Attempt to pack date with invalid day of the month: " + date + " ");
        }
        // Layout is year in bits 9 and up, month in bits 5 to 8, and day in bits 0 to 4. For
        // example, year 5, month 3, day 14 gives 2560 | 96 | 14 = 2670. From year 64 on, bit 15 is
        // set and the short comes out negative.
        return (short) ((year << 9) | (month << 5) | (date));
    }

    public static short packDateFullYear(int year, int month, int dayOfMonth) {
        /*
         * Takes a full year such as 2001 and packs it as its offset from 2000
         */
        year -= 2000;

        return packFields(year, month, dayOfMonth);
    }

    public static final int compareInts(final int x, final int y) {
        // Always returns -1, 0 or 1, never the difference, so it cannot overflow.
        return (x == y) ? 0 : ((x > y) ? 1 : -1);
    }
}
