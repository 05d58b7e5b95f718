/*
 * Stores cookie values by domain and name; setCookies takes a map from domain to name-value pairs.
 */
package ir.co.telravan.simorq.commons.httpclient.api;

import java.util.Map;

public interface CookieJar {
	void setCookie(String domain, String name, String value);

	void setCookies(Map<String, Map<String, String>> cookies);

	String getCookie(String domain, String name);

	Map<String, String> getCookies(String domain);
}
