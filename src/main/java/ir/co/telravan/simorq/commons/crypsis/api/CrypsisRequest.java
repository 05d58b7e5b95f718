package ir.co.telravan.simorq.commons.crypsis.api;

import ir.co.telravan.simorq.commons.httpclient.api.CookieJar;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig;

/**
 * Exposes a request's URL, body and headers; all headers come back as a CookieJar.
 */
public interface CrypsisRequest {

	void setConfig(HttpRequestConfig httpRequestConfig);

	String getUrl();

	String getBody();

	String getHeader(String key);

	CookieJar getHeaders();
}
