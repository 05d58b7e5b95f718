/*
 * Keeps cookies in memory as a two-level map from domain to cookie name to value. It is filled one
 * pair at a time or from a whole map of the same shape, and a later value for the same domain and
 * name replaces the earlier one.
 */
package ir.co.telravan;

import ir.co.telravan.simorq.commons.httpclient.api.CookieJar;

import java.util.HashMap;
import java.util.Map;

public class CookieStore implements CookieJar {
	private Map<String, Map<String, String>> cookies = new HashMap<String, Map<String, String>>();

	@Override
	public void setCookie(String domain, String name, String value) {
		Map<String, String> domainCookies = cookies.get(domain);
		if (domainCookies == null) {
			domainCookies = new HashMap<String, String>();
			cookies.put(domain, domainCookies);
		}

		domainCookies.put(name, value);
	}

	@Override
	public void setCookies(Map<String, Map<String, String>> newCookies) {

		for (String domain : newCookies.keySet()) {
			Map<String, String> domainCookies = newCookies.get(domain);
			// A null inner map for a domain is skipped instead of creating an empty entry for it.
			if (domainCookies != null) {

				for (String cookieName : domainCookies.keySet()) {
					this.setCookie(domain, cookieName,
							domainCookies.get(cookieName));
				}
			}
		}

	}

	@Override
	public String getCookie(String domain, String name) {
		Map<String, String> map = cookies.get(domain);
		if (map != null)
			return map.get(name);
		return null;
	}

	@Override
	public Map<String, String> getCookies(String domain) {
		return cookies.get(domain);
	}

}
