package ir.co.telravan.simorq.commons.crypsis.api;

/**
 * Connection details of an endpoint; getType tells which EndpointType applies.
 */
public interface EndpointInfo {

	String getHost();

	String getUsername();

	int getPort();

	String getPath();

	String getDescription();

	EndpointType getType();
}
