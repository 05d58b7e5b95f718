package ir.co.telravan.simorq.commons.core.util.url.normalization;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches strings against a wildcard pattern: the first non-empty part between '*' characters
 * may be surrounded by any word, digit or punctuation characters.
 */
public class WildcardMatcher {

	String pattern = null;
	boolean cache = false;
	Pattern compiledPattern = null;
	String regex = null;

	public WildcardMatcher(String pattern) {
		this(pattern, false);
	}

	public WildcardMatcher(String pattern, boolean cache) {
		this.pattern = pattern;
		this.cache = cache;
	}

	private String toRegex(String pattern) {
		// Only the first non-empty segment between '*' characters is used, so "*foo*bar*" matches
		// like "*foo*".
		String wildnotwild[] = pattern.split("\\*");
		String question = null;
		for (String part : wildnotwild) {
			if (!part.equals("")) {
				question = part;
				break;
			}
		}
		// Without cache the regex is rebuilt and compiled on every call; with cache it is compiled
		// once and kept.
		if(!cache){
			// The segment is inserted unquoted, so regex metacharacters in it keep their meaning;
			// the surrounding text may hold only word characters and punctuation, so "*foo*"
			// matches "a.foo_1" but not "a foo".
			return "[\\w|\\d|\\p{Punct}]*" + question + "[\\w|\\d|\\p{Punct}]*";
		}
		regex = "[\\w|\\d|\\p{Punct}]*" + question + "[\\w|\\d|\\p{Punct}]*";
		compiledPattern=Pattern.compile(regex);
		return regex;
	}

	/**
	 *
	 * @param string
	 * @return whether the string fits to the wildcard pattern
	 */
	public boolean matches(String string){
		// regex is set only in cache mode, after the first call.
		if(regex==null){
			return Pattern.matches(toRegex(pattern), string);
		}
		Matcher matcher=compiledPattern.matcher(string);
		return matcher.matches();
	}

}
