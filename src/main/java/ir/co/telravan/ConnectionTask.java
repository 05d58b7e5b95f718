/*
 * Wraps one HTTP request so it can run as a Callable: each execute or call builds a fresh
 * HttpExchange from the stored URL, config and body. It registers the exchange with the watcher
 * when one was given, then runs it and returns its response.
 */
package ir.co.telravan;

import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

class ConnectionTask implements Callable {

	private final URL url;
	private final HttpRequestConfig config;
	private ConnectionWatcher watcher;
	private final InputStream body;

	public ConnectionTask(URL url, HttpRequestConfig config, InputStream body,
			
			ConnectionWatcher watcher) {
		this.url = url;
		this.config = config;
		this.watcher = watcher;
		this.body = body;
	}

	public DefaultHttpResponse execute() {
		HttpExchange connection = new HttpExchange(url, config, body);

		if (watcher != null) {
			watcher.register(connection);
		}
		return connection.execute();
	}

	@Override
	public Object call() {
		return execute();
	}
}
