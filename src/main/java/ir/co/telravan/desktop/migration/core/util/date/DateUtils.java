/*
 * Each method turns a date into a day count from a fixed base, removes whole cycles (33-year
 * Persian, or 400-, 100- and 4-year Gregorian), then single years, and maps the day left within
 * the year to a month and day. gregorianToPersian uses the cumulative month table.
 * persianToGregorian walks month lengths with a leap-year check.
 */
package ir.co.telravan.desktop.migration.core.util.date;

/**
 * Converts between the Gregorian and the Persian (Jalali) calendar with the arithmetic 33-year cycle
 * rule. Months and days are 1-based in both directions.
 */
public final class DateUtils {

    private static final int[] GREGORIAN_DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private DateUtils() {
    }

    /**
     * @return {persianYear, persianMonth, persianDay}
     */
    public static int[] gregorianToPersian(int gy, int gm, int gd) {
        // From March on, the leap-day terms use the next year, so 29 February of gy counts only
        // for dates after February.
        int gy2 = (gm > 2) ? (gy + 1) : gy;
        long days = 355666 + (365L * gy) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400)
                + gd + GREGORIAN_DAYS_BEFORE_MONTH[gm - 1];
        // Worked example: 2000-01-01 gives days 1086152, which is 90 cycles of 12053 with 1382
        // left, so py is 1375. 1382 passes 365, adding 3 years (py 1378) and leaving day 286.
        long py = -1595 + (33 * (days / 12053));
        days %= 12053;
        py += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            py += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int pm;
        int pd;
        // The first six Persian months have 31 days (186 in all) and the rest have 30, so day 286
        // gives month 7 + 100 / 30 = 10 and day 11.
        if (days < 186) {
            pm = 1 + (int) (days / 31);
            pd = 1 + (int) (days % 31);
        } else {
            pm = 7 + (int) ((days - 186) / 30);
            pd = 1 + (int) ((days - 186) % 30);
        }
        return new int[] {(int) py, pm, pd};
    }

    /**
     * @return {gregorianYear, gregorianMonth, gregorianDay}
     */
    public static int[] persianToGregorian(int py, int pm, int pd) {
        long jy = py + 1595;
        long days = -355668 + (365 * jy) + ((jy / 33) * 8) + (((jy % 33) + 3) / 4) + pd
                + ((pm < 7) ? (pm - 1) * 31 : ((pm - 7) * 30) + 186);
        // Reversing the example, 1378/10/11 gives days 730485 = 5 × 146097, so gy is 2000 and days
        // is 0, which ends as 1 January.
        long gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            gy += 100 * (--days / 36524);
            days %= 36524;
            if (days >= 365) {
                days++;
            }
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int gd = (int) days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || (gy % 400 == 0);
        int[] monthDays = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        // gd is 1-based, so a value equal to a month's length stays in that month.
        while (gm < 12 && gd > monthDays[gm]) {
            gd -= monthDays[gm];
            gm++;
        }
        return new int[] {(int) gy, gm + 1, gd};
    }
}
