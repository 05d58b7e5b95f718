/*
 * Proxy host, port, type and credentials with an enabled flag; toProxy builds a java.net.Proxy,
 * which holds only type and address, not username, password or realm.
 */
package ir.co.telravan.simorq.commons.httpclient.api;

import java.net.Proxy;

public interface ProxySettings {
	String getHost();

	void setHost(String host);

	Proxy.Type getType();

	void setType(Proxy.Type type);

	String getUsername();

	void setUsername(String username);

	int getPort();

	void setPort(int port);

	boolean isEnabled();

	void setEnabled(boolean enabled);

	String getPassword();

	void setPassword(String password);

	String getRealm();

	void setRealm(String realm);

	Proxy toProxy();

}
