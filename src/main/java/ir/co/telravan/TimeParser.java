/*
 * Gives AbstractDateParser a time-of-day pattern, a reader that turns a match into {hour, minute,
 * second} with 0 for absent seconds, and a score of 1 for a valid clock time and 0 otherwise.
 */
package ir.co.telravan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a time of day written as hh:mm or hh:mm:ss into {hour, minute, second}.
 */
public class TimeParser extends AbstractDateParser {

    /**
     * The lookarounds reject digits glued to either end; for example, 123:45 yields no match.
     */
    private static final Pattern TIME = Pattern.compile("(?<!\\d)(\\d{1,2}):(\\d{2})(?::(\\d{2}))?(?![\\d:])");

    public TimeParser() {
        super(TIME);
    }

    @Override
    public float matchScore(Matcher matcher) {
        int[] time = fields(matcher);
        // Out-of-range values, such as 24:10 or 9:60, score 0.
        if (time[0] > 23 || time[1] > 59 || time[2] > 59) {
            return 0;
        }
        return 1;
    }

    @Override
    protected int[] fields(Matcher matcher) {
        int second = matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3));
        return new int[] {Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), second};
    }
}
