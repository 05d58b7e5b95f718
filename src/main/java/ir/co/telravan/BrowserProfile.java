/*
 * Holds a named set of HTTP request headers plus one cookie jar, and writes both into request
 * configs through applyTo. Equality and hashing use only the name, so two profiles with the same
 * name but different headers count as equal in sets and maps.
 */
package ir.co.telravan;

import ir.co.telravan.simorq.commons.crypsis.api.CrypsisProfile;
import ir.co.telravan.simorq.commons.httpclient.api.CookieJar;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class BrowserProfile implements CrypsisProfile {

	private final String name;
	private final Map<String, String> headers;
	private final CookieJar cookieStore;

	public BrowserProfile(String name, String userAgent) {
		this.name = name;
		this.headers = new HashMap<>();
		headers.put("User-Agent", userAgent);
		cookieStore = new CookieStore();
	}

	public BrowserProfile(String name, Map<String, String> headers) {
		this.name = name;
		// The caller's map is kept by reference, so later changes to it show up in this profile's
		// headers.
		this.headers = headers;
		this.cookieStore = new CookieStore();
	}

	@Override
	public void applyTo(HttpRequestConfig config) {
		Objects.requireNonNull(config);
		// Every config this profile is applied to is handed the same headers map and cookie jar
		// instance, so cookies are shared across those requests.
		config.setHeaders(headers);
		config.setCookieJar(cookieStore);
	}

	@Override
	public String getUserAgent() {
		return headers.get("User-Agent");
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public CookieJar getCookieJar() {
		return cookieStore;
	}

	@Override
	public String getHeader(String headerName) {
		return headers.get(headerName);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		BrowserProfile that = (BrowserProfile) o;

		if (name != null ? !name.equals(that.name) : that.name != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return name != null ? name.hashCode() : 0;
	}

	@Override
	public String toString() {
		return "Profile[" + name + "]";
	}
}
