/*
 * Builds a GET HttpRequest by growing a URL string. append adds raw text to the base URL and
 * addQueryParam collects parameters. getRequest URL-encodes the parameters into a query string,
 * parses the result and stores the URL on the inherited request. addFormField and addHeader route
 * to the query and header methods, so the generic builder calls work for GET.
 */
package ir.co.telravan;

import ir.co.telravan.simorq.commons.httpclient.api.HttpClientSettings;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequest;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig.NetworkRequestType;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Friendly class for building get request
 *
 */
public class GetRequestBuilder extends HttpRequestBase {

	private static final Logger logger = LoggerFactory.getLogger(GetRequestBuilder.class);
	private StringBuilder urlBuilder;
	/**
	 * Because this is a HashMap, query parameters do not follow insertion order, and a repeated
	 * key keeps only its last value.
	 */
	private Map<String, String> queryParams;

	public GetRequestBuilder(String url, HttpRequestConfig config) throws MalformedURLException {
		super(url, NetworkRequestType.GET, config);
	}

	public GetRequestBuilder(String url, HttpClientSettings settings) throws MalformedURLException {
		super(url, NetworkRequestType.GET, settings);
	}

	@Override
	protected void configure(URL url, NetworkRequestType reqType, HttpRequestConfig config) {
		super.configure(url, reqType, config);
		urlBuilder = new StringBuilder(url.toString());
		queryParams = new HashMap<String, String>();
	}

	public GetRequestBuilder append(Object obj) {
		// Text is added as-is with no encoding.
		urlBuilder.append(obj);
		return this;
	}

	public GetRequestBuilder withHeader(String name, String value) {
		super.addHeader(name, value);
		return this;
	}

	public GetRequestBuilder addQueryParam(String key, String value) {
		queryParams.put(key, value);
		return this;
	}

	@Override
	public HttpRequest getRequest() {
		if (queryParams != null) {
			// With no parameters this '?' is removed again by the deleteCharAt below; with
			// parameters that call removes the trailing '&', e.g. {q=a b} gives ?q=a+b.
			urlBuilder.append("?");
			Iterator<Entry<String, String>> vals = queryParams.entrySet().iterator();
			Entry<String, String> paramVal;
			while (vals.hasNext()) {
				paramVal = vals.next();
				try {
					urlBuilder.append(URLEncoder.encode(paramVal.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(paramVal.getValue(), "UTF-8")).append('&');
				} catch (UnsupportedEncodingException e) {
					logger.error("", e);
				}
			}
			urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		}
		try {
			request.setUrl(new URL(urlBuilder.toString()));
		} catch (MalformedURLException e) {
			// If the built string is malformed, the error is logged and the request keeps the URL
			// it already had.
			logger.error("", e);
		}

		return request;
	}

	@Override
	public HttpRequestBase addFormField(String name, String value) {

		return addQueryParam(name, value);
	}

	@Override
	public HttpRequestBase addHeader(String name, String value) {

		return withHeader(name, value);
	}

}
