package ir.co.telravan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds date or time parts in text that has gone through CharMapper.normalize (ASCII digits). A
 * match counts only when matchScore gives more than 0; a larger score is a surer match.
 */
public abstract class AbstractDateParser {

    private final Pattern pattern;

    protected AbstractDateParser(Pattern pattern) {
        this.pattern = pattern;
    }

    public Matcher matcher(String text) {
        return pattern.matcher(text);
    }

    /**
     * @return more than 0 when the current match of the matcher is a valid value
     */
    public abstract float matchScore(Matcher matcher);

    /**
     * The three fields of the current match of the matcher, which matchScore has accepted.
     */
    protected abstract int[] fields(Matcher matcher);

    /**
     * @return the fields of the first accepted match in text, or null if there is none
     */
    public int[] parse(String text) {
        Matcher matcher = matcher(text);
        while (matcher.find()) {
            if (matchScore(matcher) > 0) {
                return fields(matcher);
            }
        }
        return null;
    }
}
