package ir.co.telravan.simorq.commons.crypsis.api;

import ir.co.telravan.simorq.commons.httpclient.api.HttpRequest2;

/**
 * createClient builds a client for a given request; createDefaultClient takes no request.
 */
public interface CrypsisClientFactory {

	CrypsisClient createClient(HttpRequest2 request);

	CrypsisClient createDefaultClient();
}
