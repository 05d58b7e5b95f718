package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.util.date.PersianMonth;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a date into {year, month, day}: numeric as year/month/day (or with dots), e.g.
 * "1392/7/12", or with the Persian month name as day, month, year, e.g. "12 مهر 1392". A two-digit
 * year is taken as 13xx. A year above 1900 is Gregorian and is returned as it is.
 */
public class PersianDateParser extends AbstractDateParser {

    private static final Pattern DATE = Pattern.compile(
            "(?<!\\d)(?:(\\d{4}|\\d{2})\\s*([/.])\\s*(\\d{1,2})\\s*\\2\\s*(\\d{1,2})"
                    + "|(\\d{1,2})\\s*(\\p{L}+)\\s*(\\d{4}|\\d{2}))(?!\\d)");

    public PersianDateParser() {
        super(DATE);
    }

    @Override
    public float matchScore(Matcher matcher) {
        String yearText = matcher.group(1) != null ? matcher.group(1) : matcher.group(7);
        int[] date = fields(matcher);
        if (date[1] < 1 || date[1] > 12 || date[2] < 1 || date[2] > 31) {
            return 0;
        }
        if (yearText.length() == 2) {
            return 0.5f;
        }
        boolean persian = date[0] >= 1300 && date[0] < 1500;
        boolean gregorian = date[0] > 1900 && date[0] < 2100;
        return persian || gregorian ? 1 : 0;
    }

    @Override
    protected int[] fields(Matcher matcher) {
        int year;
        int month;
        int day;
        if (matcher.group(1) != null) {
            year = Integer.parseInt(matcher.group(1));
            month = Integer.parseInt(matcher.group(3));
            day = Integer.parseInt(matcher.group(4));
        } else {
            PersianMonth persianMonth = PersianMonth.getByFarsiString(matcher.group(6));
            year = Integer.parseInt(matcher.group(7));
            month = persianMonth == null ? 0 : persianMonth.getNumber();
            day = Integer.parseInt(matcher.group(5));
        }
        if (year < 100) {
            year += 1300;
        }
        return new int[] {year, month, day};
    }
}
