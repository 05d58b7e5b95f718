package ir.co.telravan;

import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig;

/**
 * Request config for downloads: the body is not read as text, so the response keeps
 * its body stream for HttpDownloader to read.
 */
public class HttpRequestConfigFactory {

	public static HttpRequestConfig createDefault() {
		DefaultRequestConfig config = new DefaultRequestConfig();
		config.setReadBodyAsText(false);
		return config;
	}
}
