package ir.co.telravan;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

class LoggingHostnameVerifier implements HostnameVerifier {

	final HttpExchange owner;

	LoggingHostnameVerifier(HttpExchange httpExchange) {
		this.owner = httpExchange;
	}

	/**
	 * HttpsURLConnection consults this only when its own host-name check fails. It always returns
	 * false and only logs when the names differ.
	 */
	@Override
	public boolean verify(String urlHostName, SSLSession sslSession) {
		if (!urlHostName.equalsIgnoreCase(sslSession.getPeerHost())) {
			HttpExchange.log.warn("Warning: URL host '" + urlHostName
					+ "' is different to SSLSession host '"
					+ sslSession.getPeerHost() + "'.");
		}

		// the certificate does not match the host name, so it is rejected
		// as the platform's default verifier does
		return false;
	}
}
