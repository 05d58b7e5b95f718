/*
 * Keeps the host, port, type and user name given to its setters, and toProxy turns host, port and
 * type into a java.net.Proxy. Port starts at 0 and type at null until their setters run.
 */
package ir.co.telravan;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class DefaultProxySettings implements ir.co.telravan.simorq.commons.httpclient.api.ProxySettings {
	private String username;
	private String host;
	private int port;
	private Proxy.Type proxyType;

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public void setHost(String host) {
		this.host = host;
	}

	@Override
	public Proxy.Type getType() {
		return proxyType;
	}

	@Override
	public void setType(Proxy.Type type) {
		this.proxyType = type;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public void setEnabled(boolean enabled) {

	}

	@Override
	public String getPassword() {
		return null;
	}

	@Override
	public void setPassword(String password) {

	}

	@Override
	public String getRealm() {
		return null;
	}

	@Override
	public void setRealm(String realm) {

	}

	/**
	 * InetSocketAddress resolves the name here and rejects a null name or a port outside 0-65535
	 * with IllegalArgumentException.
	 */
	@Override
	public Proxy toProxy() {
		InetSocketAddress proxyAddress = new InetSocketAddress(host, port);
		// Proxy rejects Type.DIRECT with IllegalArgumentException, so the type must be set to HTTP
		// or SOCKS before this is called.
		return new Proxy(proxyType, proxyAddress);
	}

}
