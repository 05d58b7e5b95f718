/*
 * Read-only connection details of an endpoint: name, host, port, credentials and type.
 */
package ir.co.telravan.simorq.commons.crypsis.api;

public interface EndpointInfo {

	String getName();

	String getHost();

	int getPort();

	String getUsername();

	String getPassword();

	EndpointType getType();
}
