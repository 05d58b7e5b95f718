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

/**
 * Async client backed by a fixed thread pool; the pool size is set once in the constructor.
 */
public class ExecutorHttpClient implements AsyncHttpClient {

	private final ExecutorService executor;
	private HttpRequestConfig config = new DefaultRequestConfig();
	private ConnectionWatcher throttle;

	/**
	 * No throttle here: tasks get a null ConnectionWatcher.
	 */
	public ExecutorHttpClient(int threadCount) {
		executor = Executors.newFixedThreadPool(threadCount);
	}

	/**
	 * The watcher is started at once and is shared by every task this client submits.
	 */
	public ExecutorHttpClient(int threadCount, int throttleCount) {
		executor = Executors.newFixedThreadPool(threadCount);
		throttle = new ConnectionWatcher(throttleCount);
		throttle.start2();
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
	public Future<HttpResponse> requestAsync(URL http) {
		return executor.submit(new ConnectionTask(http, config, null, throttle));

	}

	@Override
	public Map<String, Future<HttpResponse>> requestAllAsync(Set<URL> http) {
		Map<String, Future<HttpResponse>> responses = new HashMap();
		for (URL url : http) {
			responses.put(url.toString(), executor.submit(new ConnectionTask(url, config, null, throttle)));
		}
		return responses;
	}

	@Override
	public Map<HttpRequest, Future<HttpResponse>> requestBatchAsync(Set<HttpRequest> req) {
		Map<HttpRequest, Future<HttpResponse>> responses = new HashMap();
		for (HttpRequest request : req) {
			responses.put(request, executor.submit(new ConnectionTask(request.getUrl(), request.getRequestConfig(), request.getInputStream(), throttle)));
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
	 * drops queued ones. The throttle's watcher, if any, is stopped too.
	 */
	public void shutdown() {
		executor.shutdown();
		executor.shutdownNow();
		if (throttle != null) {
			throttle.stop();
		}
	}

}
