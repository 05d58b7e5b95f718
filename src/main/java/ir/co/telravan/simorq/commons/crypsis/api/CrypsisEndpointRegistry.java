package ir.co.telravan.simorq.commons.crypsis.api;

import java.util.List;

/**
 * Endpoints are found by name; acceptsEndpoint tells whether an endpoint may be used.
 */
public interface CrypsisEndpointRegistry {
	CrypsisEndpoint findEndpoint(String name);

	List<CrypsisEndpoint> getEndpoints();

	boolean acceptsEndpoint(CrypsisEndpoint endpoint);
}
