package ir.co.telravan.simorq.commons.crypsis.api;

import ir.co.telravan.simorq.commons.httpclient.api.HttpRequest2;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse2;

/**
 * Also a client factory, so one object both creates clients and connects them.
 */
public interface CrypsisConnector extends CrypsisClientFactory {

	void connect(CrypsisClient client, HttpRequest2 httpRequest2, HttpResponse2 httpResponse2);

	void disconnect(CrypsisClient client);
}
