package ir.co.telravan.simorq.commons.crypsis.api;

import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;

/**
 * Named HTTP client that results can be reported from to added CrypsisResultListener objects.
 */
public interface CrypsisEndpoint extends HttpClient {
	String getName();

	void addListener(CrypsisResultListener listener);
}
