/*
 * Represents a Persian (Shamsi) date and time as six int fields plus a Calendar for the same
 * moment in the Iran time zone. Instances come from Persian fields (numbers, strings or a map
 * written by toMap) or from any Calendar instant, with DateUtils converting between Persian and
 * Gregorian dates in both directions. Equality, hashing and ordering use only the six fields,
 * never the Calendar. Both time zones are resolved once in the static block and shared by all
 * instances.
 */
package ir.co.telravan.desktop.migration.core.util.date;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class simply represents a persian(Shamsi) date.
 *
 */
public class PersianDate implements Comparable{

    private static final Logger LOG = LoggerFactory.getLogger(PersianDate.class);
    private static final TimeZone UTC_ZONE;
    private static final TimeZone IRAN_ZONE;

    private static final String YEAR_KEY = "persianYear";
    private static final String MONTH_KEY = "persianMonth";
    private static final String DAY_KEY = "persianDay";
    private static final String HOUR_KEY = "persianHour";
    private static final String MINUTE_KEY="persianMinute";
    private static final String SECOND_KEY = "persianSecond";

    static {
        TimeZone iZone = null;
        TimeZone uZone = null;
        try {
            iZone = TimeZone.getTimeZone("Iran");
            uZone = TimeZone.getTimeZone("GMT");
        } catch (Exception e){
            LOG.error("Could not initiate time conversion unit...", e);
            // A failure here ends the process, since every instance depends on these zones.
            System.exit(1);
        }
        UTC_ZONE = uZone;
        IRAN_ZONE = iZone;
    }






    private final int year;
    private final int month;
    private final int day;
    private final int hour;
    private final int minute;
    private final int second;
    private final Calendar calendar;


    /**
     * Each string must parse as a decimal integer; otherwise NumberFormatException is thrown
     * before any field is set.
     */
    public PersianDate(String year, String month, String day, String hour, String minute, String second){
        this(Integer.parseInt(year),
                Integer.parseInt(month),
                Integer.parseInt(day),
                Integer.parseInt(hour),
                Integer.parseInt(minute),
                Integer.parseInt(second));
    }

    /**
     * Fields are stored as given without range checks, so they must already form a valid Persian
     * date for the Calendar to match.
     */
    public PersianDate(int year, int month, int day, int hour, int minute, int second) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        calendar = buildCalendar(year, month, day, hour, minute, second);
    }

    public PersianDate(int year, int month, int day) {
        this(year, month, day, 0, 0 ,0);
    }

    public PersianDate(Calendar calendar){
        // Only the instant is taken from the argument; its time zone is ignored and the fields are
        // read in Iran time, so an instant late in the UTC evening can already fall on the next
        // Iran day and moves the Persian date with it. The stored calendar is this new copy, so
        // later changes to the argument do not affect this date.
        Calendar c = Calendar.getInstance(IRAN_ZONE);
        c.setTimeInMillis(calendar.getTimeInMillis());
        int gYear = c.get(Calendar.YEAR);
        int gMonth = c.get(Calendar.MONTH)+1;
        int gDay = c.get(Calendar.DATE);
        int pHour = c.get(Calendar.HOUR_OF_DAY);
        int pMinute = c.get(Calendar.MINUTE);
        int pSecond = c.get(Calendar.SECOND);
        // The result is read as year, month and day at indices 0, 1 and 2.
        int[] pDate = DateUtils.gregorianToPersian(gYear, gMonth, gDay);
        this.year = pDate[0];
        this.month = pDate[1];
        this.day = pDate[2];
        this.hour = pHour;
        this.minute = pMinute;
        this.second = pSecond;
        this.calendar = c;

    }

    public PersianDate(Map<?, ?> map){
        // Each key must hold an Integer, as toMap writes; a missing key throws
        // NullPointerException on unboxing and a Long throws ClassCastException.
        this.year = (int) map.get(YEAR_KEY);
        this.month = (int) map.get(MONTH_KEY);
        this.day = (int) map.get(DAY_KEY);
        this.hour = (int) map.get(HOUR_KEY);
        this.minute = (int) map.get(MINUTE_KEY);
        this.second = (int) map.get(SECOND_KEY);
        this.calendar = buildCalendar(year, month, day, hour, minute, second);
    }

    /**
     * Converts the Persian date to Gregorian and sets the fields in the Iran zone, so the instant is
     * that wall-clock time in Iran, as PersianDate(Calendar) reads it back.
     */
    private static Calendar buildCalendar(int year, int month, int day, int hour, int minute, int second) {
        int[] gDate = DateUtils.persianToGregorian(year, month, day);
        Calendar gC = Calendar.getInstance();
        gC.setTimeZone(IRAN_ZONE);
        gC.set(Calendar.YEAR, gDate[0]);
        gC.set(Calendar.MONTH, gDate[1]-1); //Calendar months are zero-based
        gC.set(Calendar.DATE, gDate[2]);
        gC.set(Calendar.HOUR_OF_DAY, hour);
        gC.set(Calendar.MINUTE, minute);
        gC.set(Calendar.SECOND, second);
        return gC;
    }

    public static TimeZone getUtcZone() {
        return UTC_ZONE;
    }

    public static TimeZone getIranZone() {
        return IRAN_ZONE;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    /**
     * Returns the internal Calendar itself; changing it moves getDate but not the int fields,
     * equals or compareDate.
     */
    public Calendar getCalendar() {
        return calendar;
    }

    public Date getDate(){
        return calendar.getTime();
    }

    /**
     * Writes the six fields under the same keys the Map constructor reads, so this output can be
     * passed back to it.
     */
    public Map<String,Object> toMap(){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(YEAR_KEY, getYear());
        map.put(MONTH_KEY, getMonth());
        map.put(DAY_KEY, getDay());
        map.put(HOUR_KEY, getHour());
        map.put(MINUTE_KEY, getMinute());
        map.put(SECOND_KEY, getSecond());
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PersianDate that = (PersianDate) o;

        if (year != that.year) return false;
        if (month != that.month) return false;
        if (day != that.day) return false;
        if (hour != that.hour) return false;
        if (minute != that.minute) return false;
        if (second != that.second) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same six fields equals compares with the usual 31 multiplier, so equal
        // dates get equal hashes.
        int result = year;
        result = 31 * result + month;
        result = 31 * result + day;
        result = 31 * result + hour;
        result = 31 * result + minute;
        result = 31 * result + second;
        return result;
    }

    /**
     * Compares field by field from year down to second and returns at the first difference, so
     * 1399/12/29 comes before 1400/1/1; a null argument counts as earlier and gives 1.
     */
    public int compareDate(PersianDate date) {
        if(date==null){
            return 1;
        }
        if(this.year>date.year){
            return 1;
        }else if(this.year<date.year){
            return -1;
        }
        if(this.month>date.month){
            return 1;
        }else if(this.month<date.month){
            return -1;
        }
        if(this.day>date.day){
            return 1;
        }else if(this.day<date.day){
            return -1;
        }
        if(this.hour>date.hour){
            return 1;
        }else if(this.hour<date.hour){
            return -1;
        }
        if(this.minute>date.minute){
            return 1;
        }else if(this.minute<date.minute){
            return -1;
        }
        if(this.second>date.second){
            return 1;
        }else if(this.second<date.second){
            return -1;
        }
        return 0;
    }

    @Override
    public String toString() {
        // Numbers are printed without zero padding, e.g. 1399/1/5 at 12:03:07 gives
        // "persianDate-1399/1/5-12:3:7".
        return "persianDate-"+year+"/"+month+"/"+day+"-"+hour+":"+minute+":"+second;
    }

    public static Calendar getIranCalendar(){
        return Calendar.getInstance(IRAN_ZONE);
    }


    @Override
    public int compareTo(Object o) {
        // An argument that is not a PersianDate throws ClassCastException; null goes to
        // compareDate and returns 1.
        return compareDate((PersianDate)o);
    }
}
