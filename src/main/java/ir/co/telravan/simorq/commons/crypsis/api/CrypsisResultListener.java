package ir.co.telravan.simorq.commons.crypsis.api;

import ir.co.telravan.simorq.commons.httpclient.api.HttpRequest2;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse2;

import java.net.URL;

/**
 * onResponse receives a full request object; onUrlResponse receives only the URL.
 */
public interface CrypsisResultListener {
	void onResponse(HttpRequest2 request, HttpResponse2 response);

	void onUrlResponse(URL url, HttpResponse2 response);
}
