/*
 * Asynchronous client that runs each request as a ConnectionTask on a fixed-size thread pool and
 * returns Futures. URL-based calls use this client's config. Batch calls take the URL, config and
 * body from each request. The ConnectionWatcher, present only with the two-argument constructor,
 * is passed to every task, and shutdown stops both the pool and the watcher.
 */
package ir.co.telravan;

import ir.co.telravan.simorq.commons.httpclient.api.AsyncHttpClient;
import ir.co.telravan.simorq.commons.httpclient.api.CookieJar;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequest;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ExecutorHttpClient implements AsyncHttpClient {

	private final ExecutorService executor;
	/**
	 * Starts as a fresh DefaultRequestConfig; setRequestConfig may replace it with null, which
	 * getCookieJar guards against.
	 */
	private HttpRequestConfig config = new DefaultRequestConfig();
	private ConnectionWatcher watcher;

	/**
	 * No watcher here: tasks get a null ConnectionWatcher.
	 */
	public ExecutorHttpClient(int threadCount) {
		// threadCount bounds how many requests run at once, and extra tasks wait in the pool's
		// queue; a value of zero or less makes newFixedThreadPool throw IllegalArgumentException.
		executor = Executors.newFixedThreadPool(threadCount);
	}

	public ExecutorHttpClient(int threadCount, int watcherTimeoutMillis) {
		executor = Executors.newFixedThreadPool(threadCount);
		watcher = new ConnectionWatcher(watcherTimeoutMillis);
		// Started before any task is submitted; shutdown is where it gets stopped.
		watcher.start();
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
	public Future<HttpResponse> requestAsync(URL url) {
		return executor.submit(new ConnectionTask(url, config, null, watcher));

	}

	@Override
	public Map<String, Future<HttpResponse>> requestAllAsync(Set<URL> urls) {
		Map<String, Future<HttpResponse>> responses = new HashMap();
		for (URL url : urls) {
			// Futures are keyed by url.toString(), matching the synchronous fetchAll; each get()
			// blocks until that request finishes.
			responses.put(url.toString(), executor.submit(new ConnectionTask(url, config, null, watcher)));
		}
		return responses;
	}

	@Override
	public Map<HttpRequest, Future<HttpResponse>> requestBatchAsync(Set<HttpRequest> requests) {
		Map<HttpRequest, Future<HttpResponse>> responses = new HashMap();
		for (HttpRequest request : requests) {
			responses.put(request, executor.submit(new ConnectionTask(request.getUrl(), request.getRequestConfig(), request.getInputStream(), watcher)));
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

	/**
	 * shutdown() stops new submissions first; shutdownNow() then interrupts running tasks and
	 * drops queued ones. The watcher, if any, is stopped too.
	 */
	public void shutdown() {
		executor.shutdown();
		executor.shutdownNow();
		if (watcher != null) {
			watcher.stop();
		}
	}

}
