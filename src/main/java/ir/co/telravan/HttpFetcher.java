/*
 * Wraps the HTTP client for scraping: it creates a configured client, fetches URLs with a required
 * status code, and sends form-encoded POSTs. createClient sets up cookies, headers, no redirects
 * and the configured proxy. fetchTagNode and fetchResponse fetch a URL and accept only an exact
 * status code; the first also parses the body into a TagNode. POST requests get a fresh config
 * from buildPostConfig that carries over the client's cookie jar, headers and proxy.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.util.config.MigrationConfigCenter;
import ir.co.telravan.desktop.migration.core.util.config.MigrationConfigCenter.ProxyMode;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig.NetworkRequestType;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpFetcher {
	private static final Logger log = LoggerFactory.getLogger(HttpFetcher.class);
	/**
	 * Names of the hidden postback fields used by ASP.NET Web Forms pages.
	 */
	public static final String[] POSTBACK_FIELDS = new String[] { "__EVENTARGUMENT", "__EVENTTARGET", "__VIEWSTATE",
			"__EVENTVALIDATION" };

	/**
	 * fetch a url and parse the result
	 * 
	 * @param url
	 *            url to fetch
	 * @param browser
	 *            http client
	 * @param expectedCode
	 *            expected status code, if not present throws a
	 *            {@link NetworkException}
	 * @return html dom
	 * @throws NetworkException
	 */
	public static TagNode fetchTagNode(String url, HttpClient browser, int expectedCode, HtmlCleaner engine)
			throws NetworkException {
		HttpResponse response = null;
		log.info("Fetching " + url);
		try {
			response = browser.fetch(new URL(url));
		} catch (MalformedURLException e) {
			throw new NetworkException("Malformed url : " + url);
		}

		log.info(url + " -> status code : " + response.getStatusCode());

		// The status must match exactly; because createClient turns redirects off, a 302 where 200
		// was expected throws here.
		if (response.getStatusCode() != expectedCode) {
			NetworkException statusException = new NetworkException(
					"Expected status code for " + url + " : " + expectedCode + " while actual is " + response.getStatusCode());
			log.warn("Unexpected status code", statusException);
			throw statusException;
		}
		return engine.clean(response.getBody());

	}

	/**
	 * Same checks as fetchTagNode, but returns the raw response without parsing it.
	 */
	public static HttpResponse fetchResponse(String url, HttpClient browser, int expectedCode)
			throws NetworkException {
		HttpResponse response = null;
		log.info("Fetching " + url);
		try {
			response = browser.fetch(new URL(url));
		} catch (MalformedURLException e) {
			throw new NetworkException("Malformed url : " + url);
		}

		log.info(url + " -> status code : " + response.getStatusCode());

		if (response.getStatusCode() != expectedCode) {
			NetworkException statusException = new NetworkException(
					"Expected status code for " + url + " : " + expectedCode + " while actual is " + response.getStatusCode());
			log.warn("Unexpected status code", statusException);
			throw statusException;
		}
		return response;

	}

	/**
	 * Each client gets a user agent chosen from the config. Redirects are off so callers see 3xx
	 * responses themselves, and cookies are on so a session lasts across requests.
	 */
	public static HttpClient createClient() {

		String userAgent = MigrationConfigCenter.getInstance().randomUserAgent();
		HttpClient client = new CachingHttpClient();
		client.getRequestConfig().setFollowRedirects(false);
		client.getRequestConfig().setReadBodyAsText(true);
		client.getRequestConfig().setCookiesEnabled(true);
		Map<String, String> headers = new HashMap<>();
		headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		headers.put("User-Agent", userAgent);
		headers.put("Accept-Encoding", "gzip, deflate");
		headers.put("Accept-Language", "en-US,en");
		client.getRequestConfig().setHeaders(headers);
		applyProxy(client);

		return client;
	}

	/**
	 * Only MANUAL sets a proxy. SYSTEM just logs an error, and every other mode leaves the client
	 * connecting directly.
	 */
	public static void applyProxy(HttpClient client) {

		ProxyMode mode = MigrationConfigCenter.getInstance().getProxyMode();
		switch (mode) {

		default: {
			break;
		}
		case MANUAL: {
			client.getRequestConfig().setProxy(MigrationConfigCenter.getInstance().getProxySettings());
			break;
		}
		case SYSTEM: {
			log.error("Using native proxy is Not supported yet");
			break;
		}
		}

	}

	public static HttpResponse post(HttpClient client, URL url, String body) {
		return post(client, url, body, null);
	}

	public static HttpResponse post(HttpClient client, URL url, String body, Map<String, String> headers) {
		log.info("Executing post request to " + url);
		// A null header map is replaced by an empty one before it goes into the request config.
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		RequestEntity entity = new RequestEntity();

		HttpRequestConfig config = buildPostConfig(client);
		config.setHeaders(headers);
		entity.setRequestConfig(config);
		entity.setUrl(url);

		try {
			// UTF-8 is supported on every Java platform, so this catch is not reached in practice.
			entity.setBodyBytes(body.getBytes("UTF8"));
		} catch (UnsupportedEncodingException e) {
		}

		HttpResponse response = client.execute(entity);
		log.info("Execution finished, status code" + response.getStatusCode());

		return response;
	}

	/**
	 * Hands the new POST config the client's cookie jar, headers and proxy, and marks the body as
	 * form-urlencoded with redirects off.
	 */
	public static HttpRequestConfig buildPostConfig(HttpClient browser) {

		DefaultRequestConfig config = new DefaultRequestConfig();

		config.setCookieJar(browser.getCookieJar());

		config.setRequestType(NetworkRequestType.POST);
		config.setHeaders(browser.getRequestConfig().getHeaders());
		config.setHeader("Content-Type", "application/x-www-form-urlencoded");
		config.setCookiesEnabled(true);
		config.setFollowRedirects(false);
		config.setProxy(browser.getRequestConfig().getProxy());
		return config;
	}


}
