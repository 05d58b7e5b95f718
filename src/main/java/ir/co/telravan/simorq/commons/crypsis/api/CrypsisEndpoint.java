package ir.co.telravan.simorq.commons.crypsis.api;

import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;

/**
 * Named HTTP client that reports its results to the CrypsisResultListener set on it.
 */
public interface CrypsisEndpoint extends HttpClient {
	String getName();

	void setResultListener(CrypsisResultListener listener);
}
