/*
 * Client-level request defaults and cookie jar, read and replaced through these accessors.
 */
package ir.co.telravan.simorq.commons.httpclient.api;

public interface HttpClientSettings {
	void setRequestConfig(HttpRequestConfig requestConfig);

	HttpRequestConfig getRequestConfig();

	CookieJar getCookieJar();

	void setCookieJar(CookieJar cookieJar);
}
