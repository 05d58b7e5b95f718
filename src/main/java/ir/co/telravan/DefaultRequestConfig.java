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
	private int timeout;
	private boolean followRedirects;
	private boolean useCache;
	private CookieJar cookieJar;
	private ProxySettings proxySettings;
	private boolean sendCookies = true;

	/**
	 * Defaults: GET, no proxy, timeout 0, empty headers and a new CookieStore per instance.
	 */
	public DefaultRequestConfig() {
		requestType = NetworkRequestType.GET;
		useCache = true;
		followRedirects = false;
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
		headers.put(name, value);

	}

	/**
	 * Merges into the current headers rather than replacing them; same-name entries are
	 * overwritten.
	 */
	@Override
	public void setHeaders(Map<String, String> headers) {
		this.headers.putAll(headers);

	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public int getConnectTimeout() {
		return timeout;
	}

	@Override
	public void setConnectTimeout(int millis) {
		timeout = millis;
	}

	@Override
	public void setFollowRedirects(boolean followRedirects) {
		this.sendCookies = followRedirects;

	}

	@Override
	public boolean isFollowRedirects() {
		return sendCookies;
	}

	@Override
	public void setReadTimeout(int millis) {

	}

	@Override
	public int getReadTimeout() {

		return 0;
	}

	@Override
	public void setUseCaches(boolean useCaches) {
		followRedirects = useCaches;
	}

	@Override
	public boolean isUseCaches() {
		return followRedirects;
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
	public void setCompressionEnabled(boolean enabled) {
		useCache = enabled;
	}

	@Override
	public boolean isCompressionEnabled() {
		return useCache;
	}

	/**
	 * Shallow clone except for headers: the copy gets its own header map, so header edits don't
	 * reach the original, but cookie jar and proxy settings stay shared.
	 */
	public DefaultRequestConfig copy2() {
		DefaultRequestConfig copy = null;
		try {
			copy = (DefaultRequestConfig) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		copy.headers = new HashMap<String, String>();
		copy.setHeaders(this.headers);
		return copy;
	}

	@Override
	public Object clone() {
		return copy2();
	}

	@Override
	public HttpRequestConfig copy() {
		return copy2();
	}

}
