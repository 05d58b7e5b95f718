/*
 * Keeps cookies in memory as a two-level map from host to cookie name to value. setCookies feeds
 * each entry of a nested map through setCookie. Lookups return null when the host or name is
 * unknown.
 */
package ir.co.telravan;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CookieJar implements ir.co.telravan.simorq.commons.httpclient.api.CookieJar {
	private final Map<String, Map<String, String>> store = new ConcurrentHashMap<String, Map<String, String>>();

	@Override
	public void setCookie(String host, String key, String value) {
		Map<String, String> hostCookies = store.get(host);
		// The inner map is created with a host's first cookie; a later value for the same name
		// replaces the old one.
		if (hostCookies == null) {
			hostCookies = new ConcurrentHashMap<String, String>();
			store.put(host, hostCookies);
		}
		hostCookies.put(key, value);

	}

	@Override
	public void setCookies(Map<String, Map<String, String>> cookies) {
		for (String host : cookies.keySet()) {
			Map<String, String> cookie = cookies.get(host);
			if (cookie != null) {
				for (String name : cookie.keySet())
					setCookie(host, name, cookie.get(name));
			}
		}

	}

	@Override
	public String getCookie(String host, String key) {
		Map<String, String> hostCookies = store.get(host);
		if (hostCookies != null)
			return hostCookies.get(key);
		return null;
	}

	@Override
	public Map<String, String> getCookies(String host) {
		// Returns the jar's own inner map, or null for an unknown host.
		return store.get(host);
	}

	@Override
	public String toString() {
		return store.toString();
	}
}
