/*
 * Wraps TLS server certificate checks for an HttpExchange: each server check builds a fresh
 * default trust manager from the JVM's trust store and hands it the chain and auth type.
 */
package ir.co.telravan;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class PlatformTrustManager implements X509TrustManager { // NOSONAR
	final HttpExchange owner;

	PlatformTrustManager(HttpExchange httpExchange) {
		this.owner = httpExchange;
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	// the server's certificate is checked by the platform's default trust
	// manager, as in the SSL context that HttpExchange installs.
	@Override
	public void checkServerTrusted(
			X509Certificate[] arg0, String arg1) throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the default trust store. The first manager it
			// returns is cast to X509TrustManager.
			factory.init((KeyStore) null);
			((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(arg0, arg1);
		} catch (NoSuchAlgorithmException | KeyStoreException e) {
			// Wrapping the lookup failures keeps CertificateException as the only checked
			// exception, which is all the interface's signature allows.
			throw new CertificateException(e);
		}
	}

	@Override
	public void checkClientTrusted(
			X509Certificate[] arg0, String arg1) {
	}

}
