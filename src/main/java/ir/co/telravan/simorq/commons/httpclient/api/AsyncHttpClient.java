package ir.co.telravan.simorq.commons.httpclient.api;

import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

public interface AsyncHttpClient extends HttpClientSettings {
	Future<HttpResponse2> requestAsync(URL url);

	/**
	 * Results are keyed by String rather than URL, unlike requestBatchAsync's request keys.
	 */
	Map<String, Future<HttpResponse2>> requestAllAsync(Set<URL> urls);

	Map<HttpRequest2, Future<HttpResponse2>> requestBatchAsync(Set<HttpRequest2> requests);
}
