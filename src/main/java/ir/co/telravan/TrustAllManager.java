package ir.co.telravan;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager { // NOSONAR
	final HttpExchange owner;

	TrustAllManager(HttpExchange httpExchange) {
		this.owner = httpExchange;
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	// here we accept all certificates, no matter what certificate
	// is the server exposing.
	@Override
	public void checkServerTrusted(
			X509Certificate[] arg0, String arg1) {
	}

	@Override
	public void checkClientTrusted(
			X509Certificate[] arg0, String arg1) {
	}

}
