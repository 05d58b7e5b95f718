package ir.co.telravan.simorq.commons.crypsis.api;

import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;

/**
 * Closeable HTTP client whose listener can be replaced after it is created.
 */
public interface CrypsisClient extends HttpClient, AutoCloseable {
	CrypsisEndpoint getEndpoint();

	CrypsisProfile getProfile();

	CrypsisClientListener getListener();

	void setListener(CrypsisClientListener listener);
}
