/*
 * Formats a PersianDate as year/month/day without zero padding, then swaps the ASCII digits for
 * Persian ones.
 */
package ir.co.telravan.desktop.migration.core.util.date;

public class PersianDateFormatter {
    private boolean shortYear;

    public void setShortYear(boolean shortYear) {
        this.shortYear = shortYear;
    }
    public String format(PersianDate date) {
        StringBuilder sb = new StringBuilder();
        if (shortYear) {
            // The year is taken modulo 100 without padding, e.g. 1402/7/9 gives "2/7/9" before the
            // digits are converted.
            sb.append(date.getYear() % 100);
        } else {
            sb.append(date.getYear());
        }
        sb.append("/");
        sb.append(date.getMonth());
        sb.append("/");
        sb.append(date.getDay());
        return PersianDigits.toPersianDigits(sb.toString());
    }
}
