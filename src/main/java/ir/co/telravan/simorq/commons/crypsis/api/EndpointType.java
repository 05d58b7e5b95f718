/*
 * Kinds of endpoint that an EndpointInfo reports through getType.
 */
package ir.co.telravan.simorq.commons.crypsis.api;

public enum EndpointType {
	DIRECT,
	HTTP,
	SOCKS,
	JSON
}
