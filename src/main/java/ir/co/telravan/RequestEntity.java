/*
 * Plain holder for the URL, config and body stream that the clients read from an HttpRequest.
 */
package ir.co.telravan;

import ir.co.telravan.simorq.commons.httpclient.api.HttpRequest;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

public class RequestEntity implements HttpRequest {
	private URL url;
	private DefaultRequestConfig config;
	private InputStream body;

	@Override
	public URL getUrl() {
		return url;
	}

	@Override
	public void setUrl(URL url) {
		this.url = url;
	}

	@Override
	public HttpRequestConfig getRequestConfig() {
		return config;
	}

	@Override
	public void setRequestConfig(HttpRequestConfig config) {
		// The cast means any config that is not a DefaultRequestConfig throws ClassCastException
		// here.
		this.config = (DefaultRequestConfig) config;
	}

	@Override
	public InputStream getInputStream() {
		return body;
	}

	@Override
	public void setInputStream(InputStream body) {
		this.body = body;
	}

	@Override
	public void setBodyBytes(byte[] body) {
		// Wraps the bytes in a stream that replaces any body stream set before.
		this.body = new ByteArrayInputStream(body);

	}

}
