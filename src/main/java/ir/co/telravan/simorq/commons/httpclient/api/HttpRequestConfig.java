/*
 * Getters and setters for each option; the proxy and cookie jar are held as objects of their own
 * types. Cloneable is declared, but this interface exposes copy rather than clone for duplication.
 */
package ir.co.telravan.simorq.commons.httpclient.api;

import java.util.Map;

/**
 * Per-request options: method, headers, timeouts, redirects, cookies, proxy and whether the
 * body is read as text.
 */
public interface HttpRequestConfig extends Cloneable {
	/**
	 * HTTP methods a request may use; each constant stores a method name equal to the constant's
	 * own name.
	 */
	enum NetworkRequestType {
		HEAD("HEAD"),
		GET("GET"),
		POST("POST"),
		DELETE("DELETE");

		private String requestType;

		NetworkRequestType(final String requestType) {
			this.requestType = requestType;
		}

		/**
		 * Declared without a modifier, so it is package-private and callable only from this
		 * package.
		 */
		String getRequestType() {
			return requestType;
		}
	}

	void setRequestType(NetworkRequestType requestType);

	NetworkRequestType getRequestType();

	void setHeader(String key, String value);

	void setHeaders(Map<String, String> headers);

	Map<String, String> getHeaders();

	int getConnectTimeout();

	void setConnectTimeout(int timeout);

	void setFollowRedirects(boolean followRedirects);

	boolean isFollowRedirects();

	void setReadTimeout(int millis);

	int getReadTimeout();

	void setCookiesEnabled(boolean cookiesEnabled);

	boolean isCookiesEnabled();

	void setCookieJar(CookieJar cookieJar);

	CookieJar getCookieJar();

	void setProxy(ProxySettings proxy);

	ProxySettings getProxy();

	void setReadBodyAsText(boolean readBodyAsText);

	boolean isReadBodyAsText();

	HttpRequestConfig copy();
}
