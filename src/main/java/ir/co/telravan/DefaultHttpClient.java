/*
 * Synchronous HttpClient in which each call builds a new HttpExchange and runs it on the calling
 * thread. fetch and fetchAll use the client's own config and send no body. execute and executeAll
 * take the URL, config and body stream from each request. The cookie-jar accessors read and write
 * the jar held by the client's config.
 */
package ir.co.telravan;

import ir.co.telravan.simorq.commons.httpclient.api.CookieJar;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequest;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultHttpClient implements HttpClient {

	/**
	 * Used by every fetch call; setRequestConfig replaces it whole and may set it to null, which
	 * the cookie-jar methods guard against.
	 */
	private HttpRequestConfig config;

	public DefaultHttpClient() {
		config = new DefaultRequestConfig();
	}

	@Override
	public void setRequestConfig(HttpRequestConfig config) {
		this.config = config;
	}

	@Override
	public HttpRequestConfig getRequestConfig() {
		return config;
	}

	@Override
	public HttpResponse fetch(URL url) {
		HttpExchange transaction = new HttpExchange(url, config, null);
		return transaction.execute();
	}

	@Override
	public HttpResponse execute(HttpRequest request) {
		HttpExchange transaction = new HttpExchange(request.getUrl(), request.getRequestConfig(), request.getInputStream());
		return transaction.execute();
	}

	/**
	 * Results are keyed by url.toString(), so two URLs on the same host keep their own responses.
	 */
	@Override
	public Map<String, HttpResponse> fetchAll(Set<URL> urls) {
		Map<String, HttpResponse> responses = new HashMap();
		for (URL url : urls) {
			HttpExchange transaction = new HttpExchange(url, config, null);
			responses.put(url.toString(), transaction.execute());
		}
		return responses;
	}

	@Override
	public Map<HttpRequest, HttpResponse> executeAll(Set<HttpRequest> requests) {
		Map<HttpRequest, HttpResponse> responses = new HashMap();
		// Requests are map keys, so the request type's equality decides collisions; RequestEntity
		// keeps Object identity, so two entities with the same URL stay separate.
		for (HttpRequest request : requests) {
			HttpExchange transaction = new HttpExchange(request.getUrl(), request.getRequestConfig(), request.getInputStream());
			responses.put(request, transaction.execute());
		}
		return responses;
	}

	@Override
	public CookieJar getCookieJar() {
		if (this.config != null) {
			return config.getCookieJar();
		}
		return null;
	}

	@Override
	public void setCookieJar(CookieJar cookieJar) {
		if (this.config == null)
			this.config = new DefaultRequestConfig();
		this.config.setCookieJar(cookieJar);
	}
}
