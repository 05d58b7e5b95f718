package ir.co.telravan.simorq.commons.core.util.url.normalization;

import org.apache.commons.lang3.StringUtils;

/**
 * Normalizing the document part of a URL.
 */
class PathNormalizer {

	/**
	 * Default file names and language segments that are stripped from the end of a path.
	 */
	final static String[] defaultFiles = {
		"index.html", "default.asp", "default.shtml", "default.shtm", "default.html",
		"default.htm", "index.htm", "index.php5", "index.asp", "index.jsp", "default.aspx", "index.aspx",
		"Iisstart.htm", "index.php", "index.shtml", "index.shtm", "home.html", "home.htm", "home.shtml",
		"home.shtm", "welcome.html", "welcome.asp", "default.cfm", "default.cfml", "index.cfm", "index.cfml",
		"welcome.cfm", "welcome.cfml", "fa", "en"
	};

	/**
	 * Strips the first matching entry of {@link PathNormalizer#defaultFiles} from the end of the path.
	 * @param part    the URL's path part as taken from
	 * {@link java.net.URL#getPath}
	 * @return the same path without the default file name
	 */
	private static String stripDefaultFile(String part) {
		// The first match in array order wins and only one suffix is removed; only a whole last
		// segment matches, so "/a/en" becomes "/a/" while "/token" stays as it is.
		for (String file : defaultFiles) {
			if (part.endsWith("/" + file)) {
				part = part.substring(0, part.length() - file.length());
				break;
			}
		}
		return part;
	}

	/**
	 *
	 * @param part the path segment with a one character or more length
	 * @return the path segment with the leading "/", or null for the root path
	 */
	private static String ensureLeadingSlash(String part) {
		// The root path maps to null, so nothing is appended for it; "/index.html" strips to "/"
		// and ends here.
		if (part.equals("/")) {
			return null;
		}
		// Requires a non-empty part; charAt(0) throws on an empty string.
		if (part.charAt(0) != '/') {
			part = "/" + part;
		}
		return part;
	}

	public static String normalize(final String part) {
		return normalize(part, true);
	}

	public static String normalize(String part, boolean trailingSlash) {
		// Null and empty paths are returned unchanged.
		if (StringUtils.isEmpty(part)) {
			return part;
		} else if (trailingSlash) { // with default file stripping
			part = PathNormalizer.stripDefaultFile(part);
		}
		return ensureLeadingSlash(part);
	}
}
