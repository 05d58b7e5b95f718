/*
 * Mutable settings for a request: method, headers, connect timeout, redirect and cookie flags,
 * text-body flag, cookie jar and proxy. A new instance defaults to GET, with text bodies on,
 * cookies off, redirects on, no headers and a fresh CookieStore. copyConfig, clone and copy all
 * return a copy with a new header map; its other references are shared.
 */
package ir.co.telravan;

import ir.co.telravan.simorq.commons.httpclient.api.CookieJar;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig.NetworkRequestType;
import ir.co.telravan.simorq.commons.httpclient.api.ProxySettings;

import java.util.HashMap;
import java.util.Map;

public class DefaultRequestConfig implements HttpRequestConfig {

	private NetworkRequestType requestType;
	private Map<String, String> headers;
	private int connectTimeout;
	private boolean cookiesEnabled;
	private boolean readBodyAsText;
	private CookieJar cookieJar;
	private ProxySettings proxySettings;
	private boolean followRedirects = true;

	public DefaultRequestConfig() {
		requestType = NetworkRequestType.GET;
		readBodyAsText = true;
		cookiesEnabled = false;
		headers = new HashMap<String, String>();
		cookieJar = new CookieStore();
	}

	@Override
	public void setRequestType(NetworkRequestType type) {
		this.requestType = type;
	}

	@Override
	public NetworkRequestType getRequestType() {
		return requestType;
	}

	@Override
	public void setHeader(String name, String value) {
		// Headers are single-valued here, so setting the same name twice keeps only the latest
		// value.
		headers.put(name, value);

	}

	@Override
	public void setHeaders(Map<String, String> headers) {
		// Merges into the existing map instead of replacing it, so headers set earlier survive
		// unless overwritten by name.
		this.headers.putAll(headers);

	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public int getConnectTimeout() {
		return connectTimeout;
	}

	@Override
	public void setConnectTimeout(int millis) {
		connectTimeout = millis;
	}

	@Override
	public void setFollowRedirects(boolean followRedirects) {
		this.followRedirects = followRedirects;

	}

	@Override
	public boolean isFollowRedirects() {
		return followRedirects;
	}

	@Override
	public void setReadTimeout(int millis) {

	}

	@Override
	public int getReadTimeout() {

		return 0;
	}

	@Override
	public void setCookiesEnabled(boolean cookiesEnabled) {
		this.cookiesEnabled = cookiesEnabled;
	}

	@Override
	public boolean isCookiesEnabled() {
		return cookiesEnabled;
	}

	@Override
	public void setCookieJar(CookieJar cookieJar) {
		this.cookieJar = cookieJar;
	}

	@Override
	public CookieJar getCookieJar() {
		return cookieJar;
	}

	@Override
	public void setProxy(ProxySettings proxySettings) {
		this.proxySettings = proxySettings;
	}

	@Override
	public ProxySettings getProxy() {
		return proxySettings;
	}

	@Override
	public void setReadBodyAsText(boolean enabled) {
		readBodyAsText = enabled;
	}

	@Override
	public boolean isReadBodyAsText() {
		return readBodyAsText;
	}

	public DefaultRequestConfig copyConfig() {
		DefaultRequestConfig copy = null;
		try {
			// Object.clone copies each field by reference, so the copy shares the cookie jar and
			// proxy settings with this instance.
			copy = (DefaultRequestConfig) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		// The clone still points at this instance's header map, so a new one is needed; otherwise
		// headers set on the copy would show up here too.
		copy.headers = new HashMap<String, String>();
		copy.setHeaders(this.headers);
		return copy;
	}

	@Override
	public Object clone() {
		return copyConfig();
	}

	@Override
	public HttpRequestConfig copy() {
		return copyConfig();
	}

}
