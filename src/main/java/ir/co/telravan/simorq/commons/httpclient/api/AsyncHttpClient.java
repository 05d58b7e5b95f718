/*
 * Asynchronous counterpart of HttpClient: each call returns Futures at once, keyed by URL string
 * or, for batches, by request.
 */
package ir.co.telravan.simorq.commons.httpclient.api;

import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

public interface AsyncHttpClient extends HttpClientSettings {
	Future<HttpResponse> requestAsync(URL url);

	Map<String, Future<HttpResponse>> requestAllAsync(Set<URL> urls);

	Map<HttpRequest, Future<HttpResponse>> requestBatchAsync(Set<HttpRequest> requests);
}
