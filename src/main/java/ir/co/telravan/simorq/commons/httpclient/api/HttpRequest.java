/*
 * Mutable request: target URL, per-request options and a body given either as a stream or as a
 * byte array.
 */
package ir.co.telravan.simorq.commons.httpclient.api;

import java.io.InputStream;
import java.net.URL;

public interface HttpRequest {
	URL getUrl();

	void setUrl(URL url);

	HttpRequestConfig getRequestConfig();

	void setRequestConfig(HttpRequestConfig value);

	InputStream getInputStream();

	void setInputStream(InputStream body);

	void setBodyBytes(byte[] bytes);
}
