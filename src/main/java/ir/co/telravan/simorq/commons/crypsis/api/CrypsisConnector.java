package ir.co.telravan.simorq.commons.crypsis.api;

import ir.co.telravan.simorq.commons.httpclient.api.HttpRequest;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

/**
 * Also a client factory, so one object both creates clients and connects them.
 */
public interface CrypsisConnector extends CrypsisClientFactory {

	void connect(CrypsisClient client, HttpRequest request, HttpResponse response);

	void disconnect(CrypsisClient client);
}
