package ir.co.telravan.simorq.commons.crypsis.api;

import ir.co.telravan.simorq.commons.httpclient.api.HttpRequest;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

/**
 * Also a client factory, so one object both creates clients and hears of their responses and closing.
 */
public interface CrypsisClientListener extends CrypsisClientFactory {

	void onResponse(CrypsisClient client, HttpRequest request, HttpResponse response);

	void onClose(CrypsisClient client);
}
