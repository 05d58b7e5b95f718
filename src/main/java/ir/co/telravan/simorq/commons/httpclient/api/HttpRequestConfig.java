package ir.co.telravan.simorq.commons.httpclient.api;

import java.util.Map;

/**
 * Per-request options: method, headers, timeouts, redirects, caching, cookies, proxy and
 * compression.
 */
public interface HttpRequestConfig extends Cloneable {
	enum NetworkRequestType {
		HEAD("HEAD"),
		GET("GET"),
		POST("POST"),
		DELETE("DELETE");

		private String requestType;

		/**
		 * Each constant carries its HTTP method name, e.g. POST holds "POST".
		 */
		NetworkRequestType(final String requestType) {
			this.requestType = requestType;
		}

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

	/**
	 * Takes the read timeout in milliseconds.
	 */
	void setReadTimeout(int millis);

	int getReadTimeout();

	void setUseCaches(boolean useCaches);

	boolean isUseCaches();

	void setCookieJar(CookieJar cookieJar);

	CookieJar getCookieJar();

	void setProxy(ProxySettings proxy);

	ProxySettings getProxy();

	void setCompressionEnabled(boolean enabled);

	boolean isCompressionEnabled();

	HttpRequestConfig copy();
}
