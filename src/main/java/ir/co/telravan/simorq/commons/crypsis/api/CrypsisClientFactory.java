/*
 * Builds Crypsis clients, either set up from a given request or with defaults.
 */
package ir.co.telravan.simorq.commons.crypsis.api;

import ir.co.telravan.simorq.commons.httpclient.api.HttpRequest;

public interface CrypsisClientFactory {

	CrypsisClient createClient(HttpRequest request);

	CrypsisClient createDefaultClient();
}
