/*
 * Callback that receives each response together with either the HttpRequest or the plain URL that
 * produced it.
 */
package ir.co.telravan.simorq.commons.crypsis.api;

import ir.co.telravan.simorq.commons.httpclient.api.HttpRequest;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

import java.net.URL;

public interface CrypsisResultListener {
	void onResponse(HttpRequest request, HttpResponse response);

	void onUrlResponse(URL url, HttpResponse response);
}
