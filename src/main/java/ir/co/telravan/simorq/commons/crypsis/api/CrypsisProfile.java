package ir.co.telravan.simorq.commons.crypsis.api;

import ir.co.telravan.simorq.commons.httpclient.api.CookieJar;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig;

/**
 * A named set of headers and a cookie jar, applied to request configs; getUserAgent gives its User-Agent header.
 */
public interface CrypsisProfile {

	void applyTo(HttpRequestConfig config);

	String getName();

	String getUserAgent();

	String getHeader(String key);

	CookieJar getCookieJar();
}
